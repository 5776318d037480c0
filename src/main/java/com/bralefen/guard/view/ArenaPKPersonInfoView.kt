/*
 * Shows one fighter's card in an arena PK: avatar, name, level, skill, an attribute list and
 * combat power, plus two ArenaPKScoreView panels for the rank and score results. bindPerson fills
 * the card and hides both panels. showRank and showScore load a panel's values while keeping it
 * transparent. playRankAnim and playScoreAnim then make a panel visible and show its result; the
 * score one also hides the attributes and power. resetWinState and resetScoreState undo those
 * states, and the owner-set challenging and inRank flags are passed to the panels as their win and
 * in-rank arguments.
 */
package com.bralefen.guard.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.guard.dialog.bean.ArenaPerson
import com.bralefen.guard.dialog.bean.PKAttr
import com.bralefen.guard.dialog.holder.VirtualHallView
import com.bralefen.guard.dialog.view.HallAttrView
import com.bralefen.guard.dialog.view.VirtualAttrItemDecoration
import com.bralefen.utils.DisplayUtils
import com.ixvavan.kuaiya.R

class ArenaPKPersonInfoView(context: Context, attributeSet: AttributeSet):ConstraintLayout(context, attributeSet) {

    /**
     * Every lazy lookup reads view, which is assigned further down. They only work because nothing
     * touches them before the init block, which runs after that assignment.
     */
    private val icon
            by lazy{ view.findViewById<SimpleDraweeView>(R.id.arenapk_person_icon) }

    private val nameView
            by lazy{ view.findViewById<TextView>(R.id.arenapk_person_name) }

    private val levelView
            by lazy{ view.findViewById<TextView>(R.id.arenapk_person_level).apply {
                typeface = GlobalFunctionsLite.getCondBlackFont()
            } }

    private val skillIcon by lazy{
        view.findViewById<SimpleDraweeView>(R.id.arenapk_skill)
    }

    private val skillName by lazy{
        view.findViewById<TextView>(R.id.arenapk_skill_name)
    }

    private val attrList by lazy{
        // The layout manager and the 2dp spacing decoration are set on first access, which is the
        // init block, so the decoration is added only once.
        view.findViewById<RecyclerView>(R.id.arenapk_person_attrs).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            addItemDecoration(VirtualAttrItemDecoration(DisplayUtils.dip2px(2.0f)))
        }
    }

    private val powerLayout by lazy {
       view.findViewById<LinearLayout>(R.id.arenapk_person_powerlayout)
    }

    private val powerView by lazy {
        view.findViewById<TextView>(R.id.arenapk_person_power).apply {
            typeface = GlobalFunctionsLite.getCondBlackFont()
        }
    }

    val rankView by lazy {
        view.findViewById<ArenaPKScoreView>(R.id.arenapk_rank)
    }

    val scoreView by lazy {
        view.findViewById<ArenaPKScoreView>(R.id.arenapk_score)
    }

    /**
     * Keeps its own reference to the attribute list. setAttrs swaps it in and redraws all rows,
     * and a null list shows no rows.
     */
    private val attrAdapter = object: RecyclerView.Adapter<VirtualHallView.AttrHolder>(){

        private var attrs: List<PKAttr>? = null

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): VirtualHallView.AttrHolder {
            return VirtualHallView.AttrHolder(HallAttrView(context))
        }

        override fun getItemCount() : Int{
            return attrs?.size ?: 0
        }

        override fun onBindViewHolder(holder: VirtualHallView.AttrHolder, position: Int) {
            holder.bind(attrs?.get(position), position)
        }

        fun setAttrs(a: List<PKAttr>?){
            attrs = a
            notifyDataSetChanged()
        }
    }

    /**
     * This is inflated with attachToRoot true, so the returned view is this layout itself, and the
     * lookups search its children.
     */
    private var view: View = LayoutInflater.from(context).inflate(R.layout.view_arenapk_person_info, this, true)

    /**
     * This block must stay below the view assignment. Property initializers and init blocks run in
     * textual order, and the lazy lookup for attrList reads view.
     */
    init {
        attrList.adapter = attrAdapter
    }

    /**
     * Loads the rank values but leaves the panel transparent. It passes inRank where showScore
     * passes true, so a challenge outside the ranking shows "--" as its starting value.
     */
    fun showRank(challenge: Boolean, icon: Int, tip: String, start: Long, end: Long) {
        rankView.update(challenge, inRank, icon, tip, start, end)
        rankView.alpha = 0F
    }

    fun showScore(challenge: Boolean, icon: Int, tip: String, start: Long, end: Long) {
        scoreView.update(challenge, true, icon, tip, start, end)
        scoreView.alpha = 0F
    }

    /**
     * Uses challenging and inRank as they are at call time, so set them before calling.
     */
    fun playRankAnim(withAnim: Boolean){
        rankView.visibility = View.VISIBLE
        rankView.showResult(challenging, inRank, withAnim)
    }

    /**
     * Swaps the attribute list and power area for the score panel. The score is always treated as
     * in rank.
     */
    fun playScoreAnim(withAnim: Boolean){
        attrList.visibility = View.GONE
        powerLayout.visibility = View.GONE
        scoreView.visibility = View.VISIBLE
        scoreView.showResult(challenging, true, withAnim)
    }

    /**
     * Takes the rank result back off screen (invisible, keeping its space) before a new fight;
     * false leaves it as it is.
     */
    fun resetWinState(reset: Boolean) {
        if (!reset) return
        rankView.visibility = View.INVISIBLE
        rankView.alpha = 0F
    }

    /**
     * Takes the score result off screen and shows the attributes and power again; false leaves
     * them as they are.
     */
    fun resetScoreState(reset: Boolean) {
        if (!reset) return
        scoreView.visibility = View.INVISIBLE
        scoreView.alpha = 0F
        attrList.visibility = View.VISIBLE
        powerLayout.visibility = View.VISIBLE
    }

    var challenging = true

    var inRank = true

    /**
     * Puts the card back in its pre-result layout, whatever played before: both panels INVISIBLE,
     * attributes and power VISIBLE. Name and avatar change only when role is non-null, and the
     * skill icon changes only when a non-empty one is given, so otherwise the previous values
     * stay.
     */
    fun bindPerson(person: ArenaPerson) {
        attrAdapter.setAttrs(person.attributeList)
        person.role?.let{
            nameView.text = it.name ?: ""
            if(!it.avatar.isNullOrEmpty()){
                // Tries to load an avatar only when one is present; a person without one gets the
                // image cleared.
                FrescoImageLoader.getInstance().loadImage(icon, person.role?.avatar, "virtualpk")
            } else {
                icon.setImageURI(null as String?)
            }
        }
        if(!person.skillIcon.isNullOrEmpty()){
            FrescoImageLoader.getInstance().loadImage(skillIcon, person.skillIcon, "virtualpk")
        }
        skillName.text = person.skillName ?: ""
        levelView.text = "等级：lv.${person.levelStr}"
        // When power is null the power text is cleared.
        if(person.power != null){
            powerView.text = "战斗力：${person.power}"
        } else {
            powerView.text = ""
        }

        scoreView.visibility = View.INVISIBLE
        rankView.visibility = View.INVISIBLE
        attrList.visibility = View.VISIBLE
        powerLayout.visibility = View.VISIBLE
    }

}
