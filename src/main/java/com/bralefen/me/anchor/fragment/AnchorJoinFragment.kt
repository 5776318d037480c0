/*
 * Shows the join-family screen: a text field for a family ID, two links that open in-app web
 * pages, and a submit button styled as enabled only while the trimmed input is non-empty.
 * Submitting passes the ID to GetJoinFamilyInfoUseCase. On success the returned info goes into the
 * SharedViewModel and the router closes the screen; on failure a toast shows a message. The router
 * and view model are found lazily by walking up the parent fragments to the first one that
 * implements the needed interface, then falling back to the activity. A submitting flag ignores
 * repeat taps until the use case calls back.
 */
package com.bralefen.me.anchor.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.ixvavan.kuaiya.R
import com.bralefen.base.BaseFragment
import com.bralefen.kotlin.Failure
import com.bralefen.me.anchor.AnchorRouter
import com.bralefen.me.anchor.SharedViewModel
import com.bralefen.me.anchor.SharedViewModelStoreOwner
import com.bralefen.me.anchor.family.GetJoinFamilyInfoUseCase
import com.bralefen.me.anchor.family.GetJoinFamilyService
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.TopBarView

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AnchorJoinFragment : BaseFragment(), View.OnClickListener {

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) = AnchorJoinFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PARAM1, param1)
                putString(ARG_PARAM2, param2)
            }
        }
    }

    // Nearest parent fragment acting as router, otherwise the hosting activity
    private val routerLazy = lazy {
        // The first access fixes the result for the fragment's lifetime, so it must come after the
        // fragment is attached to its parents and activity.
        var parent = parentFragment
        while (parent != null && parent !is AnchorRouter) {
            parent = parent.parentFragment
        }
        (if (parent is AnchorRouter) parent else null) ?: (activity as? AnchorRouter)
    }

    val router get() = routerLazy.value

    // View model kept in the nearest shared store owner (parent fragment or activity)
    private val sharedViewModelLazy = lazy {
        var parent = parentFragment
        while (parent != null && parent !is SharedViewModelStoreOwner) {
            parent = parent.parentFragment
        }
        ((if (parent is SharedViewModelStoreOwner) parent else null)
                ?: (activity as? SharedViewModelStoreOwner))
                ?.viewModelStore
                ?.let { store ->
                    ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)).get(SharedViewModel::class.java)
                }
    }

    val sharedViewModel
        get() = sharedViewModelLazy.value
    private val joinFamilyUseCase = GetJoinFamilyInfoUseCase()
    var editText: EditText? = null
        private set

    /**
     * True from the submit tap until the use case callback runs; while true, further submit taps
     * return at once.
     */
    private var submitting: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val param1 = it.getString(ARG_PARAM1)
            val param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tx, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val topBar = view.findViewById<TopBarView>(R.id.dzy)
        val button = view.findViewById<TextView>(R.id.e1q)
        editText = view.findViewById(R.id.ah_)
        view.findViewById<TextView>(R.id.e1s).setOnClickListener(this)
        view.findViewById<TextView>(R.id.e1r).setOnClickListener(this)
        button.setOnClickListener(this)

        topBar.mCenter.text = "加入家族"
        topBar.mLeft.setOnClickListener {
            router?.back(null)
        }
        // 设置监听
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                val userId = charSequence.toString()
                // The field's full text is read again and trimmed, so input made only of spaces
                // styles the button as disabled.
                val value = editText?.text.toString()
                if (!TextUtils.isEmpty(value.trim())) {
                    // 可以点击
                    button.isClickable = true
                    button.setTextColor(resources.getColor(com.qihoo.qchat.R.color.color_white_ffffff))
                    button.setBackgroundResource(R.drawable.e9)
                } else {
                    // 不可以点击
                    button.isClickable = false
                    button.setTextColor(resources.getColor(com.qihoo.qchat.R.color.color_gray_aaaaaa))
                    button.setBackgroundResource(R.drawable.cj)
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.e1s -> {
                val uri = "https://activity.streaming.example/h5/page/hjxgfzmlewm.html?_hasauthed=1&webip=203.0.113.1"
                // Both links open an in-app web page with sharing hidden; only the address
                // differs.
                val h5Inner = JumpUtils.H5Inner.create(uri)
                h5Inner.setShowShare(false)
                h5Inner.start()
            }
            R.id.e1r -> {
                val uri = "https://activity.streaming.example/web/share/banner/2016/signFamily/index.html"
                val h5Inner = JumpUtils.H5Inner.create(uri)
                h5Inner.setShowShare(false)
                h5Inner.start()
            }
            R.id.e1q -> {
                if (submitting) {
                    return
                }
                submitting = true
                // The raw, untrimmed text is sent as the family ID.
                val familyId = editText?.text?.toString() ?: return
                joinFamilyUseCase.run(GetJoinFamilyService.Param(familyId)) {
                    // When isInvalid() reports true, the callback stops before touching views, the
                    // toast or the shared state.
                    if (isInvalid()) return@run
                    // Cleared before the result is handled, so a failure lets the user tap submit
                    // again.
                    submitting = false
                    // The left branch handles the failure and the right branch the joined family's
                    // info.
                    it.either({ failure ->
                        val message = (failure as? Failure.MsgFailure)?.message
                                ?: "网络不可用，请稍后重试"
                        ToastUtils.showToast(context, message, false)
                    }, { family ->
                        sharedViewModel?.setJoinFamily(familyId, family)
                        router?.onClose()
                    })
                }
            }
        }
    }
}
