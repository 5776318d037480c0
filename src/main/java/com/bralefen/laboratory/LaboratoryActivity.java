/*
 * Shows a screen that fetches one info object from a network endpoint and fills four regions from
 * it: a scrolling bulletin, a horizontal list of experience items, a list of setting rows, and a
 * group block with a button. initView wires the views and starts loadData. On success, onResponse
 * stores the result in mainInfo and calls bindData; on failure the loading view is swapped for an
 * error view whose retry repeats the request. Item buttons route through onEvaluate to an
 * EvaluateDialog, and activity results for two request codes are forwarded to that dialog while it
 * exists. Tapping the group button opens an in-app web page and sets returnedFromH5, so onResume
 * reloads when joinable is true.
 */
package com.bralefen.laboratory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.laboratory.info.LaboratoryMainInfo;
import com.bralefen.laboratory.view.LaboratoryScrollTextView;
import com.bralefen.laboratory.view.LaboratorySettingItemView;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.upgrade.Upgrade;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.ixvavan.kuaiya.R;

import java.util.List;

/**
 * Implementing IEvaluateClickListener lets the adapter, which receives this activity as its
 * Context, pick the activity up as the listener for item buttons.
 */
public class LaboratoryActivity extends BaseFragmentActivity implements View.OnClickListener, IEvaluateClickListener {
    /**
     * Holds the icon, title and button views of one experience item, looked up once when the row
     * is inflated.
     */
    public static class LaboratoryViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView image;
        private TextView title;
        private TextView button;

        public LaboratoryViewHolder(@NonNull View view) {
            super(view);
            image = view.findViewById(com.qihoo.qchatkit.R.id.image_icon);
            title = view.findViewById(com.qihoo.qchatkit.R.id.text_title);
            button = view.findViewById(R.id.drj);
        }
    }

    /**
     * Binds the experience list into rows. setData replaces the whole list reference, and rows
     * read that list at bind time.
     */
    public static class MyRecyclerViewAdapter extends RecyclerView.Adapter<LaboratoryViewHolder> {
        private List<LaboratoryMainInfo.ExperienceBean.ListBean> data;
        private Context context;
        /**
         * Set only when the Context passed to the constructor implements IEvaluateClickListener,
         * and null otherwise.
         */
        private IEvaluateClickListener listener = null;

        public MyRecyclerViewAdapter(Context context) {
            this.context = context;
            if (context instanceof IEvaluateClickListener) {
                listener = (IEvaluateClickListener) context;
            }
        }

        @Override
        public int getItemCount() {
            // A null list, which is the state before setData is first called, counts as zero rows.
            if (data == null) {
                return 0;
            }
            return data.size();
        }

        @Override
        public void onBindViewHolder(@NonNull LaboratoryViewHolder holder, int position) {
            // The position is checked against the current list size, so a position past the end
            // only gets its tag set.
            if (data != null && position < data.size()) {
                LaboratoryMainInfo.ExperienceBean.ListBean item = data.get(position);
                if (item != null) {
                    FrescoImageLoader.getInstance().loadImage(holder.image, item.getImage(), "laboratory");
                    holder.title.setText(item.getTitle());
                    holder.button.setText(item.getButton_text());

                    // Tapping the icon opens the item's URL in an in-app web page, with
                    // setFlag(false) applied before start.
                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                if (item != null) {
                                    JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(item.getUrl());
                                    inner.setFlag(false);
                                    inner.start();
                                }
                        }
                    });

                    // Tapping the button reports the item's name and title with a score of 0 to
                    // the listener, and this activity opens the evaluate dialog in response.
                    holder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (item != null) {
                                listener.onEvaluate(item.getName(), item.getTitle(), 0);
                            }
                        }
                    });
                }
            }
            // The tag is set on every bind, including when the position has no item, so the row
            // view always carries its current adapter position.
            holder.itemView.setTag(position);
        }

        @NonNull
        @Override
        public LaboratoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because RecyclerView attaches the returned row view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.a0t, viewGroup, false);
            return new LaboratoryViewHolder(view);
        }

        /**
         * notifyDataSetChanged makes every visible row rebind from the new list. Passing null
         * leaves zero rows.
         */
        public void setData(List<LaboratoryMainInfo.ExperienceBean.ListBean> data) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the last non-null response. Both bindData and the group button handler read it.
     */
    private LaboratoryMainInfo mainInfo = null;
    private TopBarView topBarView;
    private RecyclerView recyclerView = null;
    private MyRecyclerViewAdapter adapter = null;
    private LinearLayout settingsLayout = null;
    private TextView settingsTitle = null;
    private RelativeLayout experienceLayout = null;
    private TextView experienceTitle = null;
    private RelativeLayout bulletinLayout = null;
    private LaboratoryScrollTextView bulletinView = null;
    private LinearLayout emptyLayout = null;
    private ViewLoading loadingView = null;
    private ViewError errorView = null;
    private TextView groupTitle = null;
    private TextView groupButton = null;
    /**
     * True when the group button's text equalled the fixed join label at the last bind. Together
     * with returnedFromH5 it decides whether onResume fetches again.
     */
    private boolean joinable = false;
    /**
     * Set when the group button opens a web page and cleared after the reload in onResume.
     */
    private boolean returnedFromH5 = false;

    /**
     * Created in showEvaluateDialog and cleared by its dismiss listener, so it is non-null only
     * between show and dismiss. onActivityResult forwards results to it only in that window.
     */
    private EvaluateDialog evaluateDialog = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cx);
        // initView both sets up the views and sends the first request.
        initView();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
        // The data is fetched again only after returning from the group page while the button
        // showed the join label. The flag is then cleared, so later resumes do not fetch again.
        if (joinable && returnedFromH5) {
            loadData();
            returnedFromH5 = false;
        }
        // Runs the upgrade check on every resume, including the first one right after onCreate.
        Upgrade.check(this, false);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    private void loadData() {
        // onAsyncResponse is empty; all view updates happen in onResponse and onFailure.
        ModelRequest mRequest = new ModelRequest(HttpConstant.Laboratory.MAIN, new ModelRequestListener<LaboratoryMainInfo>() {
            @Override
            public void onAsyncResponse(LaboratoryMainInfo object) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, LaboratoryMainInfo errInfo) {
                // On failure the loading view is hidden and the error view shown. The error view's
                // retry button calls loadData again.
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (null != errorView) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponse(LaboratoryMainInfo info) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                // emptyLayout is hidden before binding. bindData shows it again only when the
                // settings list is missing or empty.
                if (null != emptyLayout) {
                    emptyLayout.setVisibility(View.GONE);
                }
                if (info != null) {
                    mainInfo = info;
                    bindData();
                } else {
                    // A null parsed result is passed into onFailure with code -1000, so it shows
                    // the same error view as a network failure.
                    onFailure(null, -1000, "数据解析失败或者数据不全", null);
                }
            }
        });
        HttpClient.send(mRequest);
    }

    private void initView() {
        topBarView = findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
        topBarView.titleView.setText(StringUtils.getString(R.string.air));

        recyclerView = findViewById(R.id.cd9);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The experience items scroll horizontally.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Passing the activity as the Context makes it the adapter's evaluate listener.
        adapter = new MyRecyclerViewAdapter(this);
        recyclerView.setAdapter(adapter);

        settingsLayout = findViewById(R.id.d35);
        // The settings and experience sections start GONE and the bulletin starts INVISIBLE.
        // bindData reveals each one only when its list has entries.
        settingsLayout.setVisibility(View.GONE);
        settingsTitle = findViewById(R.id.dtn);

        experienceLayout = findViewById(R.id.d3m);
        experienceLayout.setVisibility(View.GONE);
        experienceTitle = findViewById(R.id.dru);
        bulletinLayout = findViewById(R.id.d2s);
        // INVISIBLE, unlike GONE, keeps the bulletin's space in the layout whether or not it is
        // shown.
        bulletinLayout.setVisibility(View.INVISIBLE);
        bulletinView = findViewById(R.id.dsi);

        groupTitle = findViewById(R.id.dtj);
        groupButton = findViewById(R.id.dti);

        loadingView = findViewById(R.id.eqk);
        ViewEmpty emptyView = findViewById(R.id.eq4);
        emptyLayout = findViewById(com.qihoo.qchatkit.R.id.common_empty_normal_layout);
        errorView = findViewById(R.id.eq7);
        errorView.setBackgroundResource(com.qihoo.qchatkit.R.color.transparent);
        // Retry hides the error view and shows the loading view before resending, which is the
        // same state initView sets for the first request.
        errorView.retryView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                loadData();
            }
        });

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        loadData();
    }

    /**
     * Applies mainInfo to each section on its own. In each section a null bean, a null list or an
     * empty list hides that section, so a response missing one section still fills the others.
     */
    private void bindData() {
        if (mainInfo == null) {
            return;
        }
        // The bulletin is shown and given its list only when the list has at least one entry.
        if (bulletinLayout != null) {
            if (mainInfo.getBulletin() != null) {
                if (mainInfo.getBulletin().getList() != null) {
                    List<LaboratoryMainInfo.BulletinBean.ListBean> list = mainInfo.getBulletin().getList();
                    if (list.size() > 0) {
                        bulletinLayout.setVisibility(View.VISIBLE);
                        bulletinView.setList(mainInfo.getBulletin().getList());
                    } else {
                        bulletinLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    bulletinLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                bulletinLayout.setVisibility(View.INVISIBLE);
            }
        }

        // The experience section is shown only when the adapter exists and the list is non-empty,
        // and then its title and the adapter data are set together. When the section is hidden,
        // the adapter keeps whatever list it had before.
        if (adapter != null) {
            if (mainInfo.getExperience() != null) {
                if (mainInfo.getExperience().getList() != null) {
                    List<LaboratoryMainInfo.ExperienceBean.ListBean> list = mainInfo.getExperience().getList();
                    if (list.size() > 0) {
                        if (experienceLayout != null) {
                            experienceLayout.setVisibility(View.VISIBLE);
                            experienceTitle.setText(mainInfo.getExperience().getTitle());
                            adapter.setData(mainInfo.getExperience().getList());
                        }
                    } else {
                        if (experienceLayout != null) {
                            experienceLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (experienceLayout != null) {
                        experienceLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                if (experienceLayout != null) {
                    experienceLayout.setVisibility(View.GONE);
                }
            }
        } else if (experienceLayout != null) {
            experienceLayout.setVisibility(View.GONE);
        }

        if (settingsLayout != null) {
            if (mainInfo.getSettings() != null) {
                if (mainInfo.getSettings().getList() != null) {
                    List<LaboratoryMainInfo.SettingsBean.ListBean> list = mainInfo.getSettings().getList();
                    if (list.size() > 0) {
                        settingsLayout.setVisibility(View.VISIBLE);
                        settingsTitle.setText(mainInfo.getSettings().getTitle());
                        // Walking the children from the end lets removeView drop each old setting
                        // row without the shifting indices skipping any. Children of other types
                        // are kept, and rebinding after a reload does not duplicate rows.
                        for (int i = settingsLayout.getChildCount() - 1; i >= 0; --i) {
                            View view = settingsLayout.getChildAt(i);
                            if (view instanceof LaboratorySettingItemView) {
                                settingsLayout.removeView(view);
                            }
                        }
                        for (int i = 0; i < mainInfo.getSettings().getList().size(); ++i) {
                            LaboratorySettingItemView settingView = new LaboratorySettingItemView(this);
                            settingView.bind(mainInfo.getSettings().getList().get(i), this);
                            // Only the final row gets setLastItem; with three settings, only i = 2
                            // is marked.
                            if (i == mainInfo.getSettings().getList().size() - 1) {
                                settingView.setLastItem();
                            }
                            settingsLayout.addView(settingView);
                        }
                    } else {
                        // A missing or empty settings list shows the empty layout in place of the
                        // settings section.
                        if (settingsLayout != null) {
                            settingsLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (settingsLayout != null) {
                        settingsLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (settingsLayout != null) {
                    settingsLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // The group block is updated only when the group and its target exist. Otherwise the
        // earlier text, click listener and joinable value stay as they were.
        if (groupTitle != null) {
            if (mainInfo.getGroup() != null) {
                if (mainInfo.getGroup().getTarget() != null) {
                    groupTitle.setText(mainInfo.getGroup().getTitle());
                    groupButton.setText(mainInfo.getGroup().getTarget().getText());
                    groupButton.setOnClickListener(this);

                    // joinable becomes true only when the target text equals the fixed label
                    // exactly, and any other text sets it to false.
                    if (TextUtils.equals("立即加入", mainInfo.getGroup().getTarget().getText())) {
                        joinable = true;
                    } else {
                        joinable = false;
                    }
                }
            }
        }
    }

    /**
     * Each call replaces the field with a new dialog. The score is passed through unchanged, and
     * it is 0 when the call comes from the adapter.
     */
    public void showEvaluateDialog(String name, String title, int score) {
        evaluateDialog = new EvaluateDialog(this, name, title, score);
        evaluateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                evaluateDialog = null;
            }
        });
        evaluateDialog.show();
    }

    @Override
    public void onEvaluate(String name, String title, int score) {
        showEvaluateDialog(name, title, score);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Only the group button is handled; clicks from other views that use this listener do
        // nothing.
        if (viewId == R.id.dti) {
            // Returns without opening anything when the group, its target or the target URL is
            // absent.
            if (groupTitle == null || mainInfo.getGroup() == null || mainInfo.getGroup().getTarget() == null || mainInfo.getGroup().getTarget().getUrl() == null) {
                return;
            }
            JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(mainInfo.getGroup().getTarget().getUrl());
            inner.startFrom(this);
            // Set after the page is started, so the next onResume can decide whether to reload.
            returnedFromH5 = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 10086, a first result of 0 (PackageManager.PERMISSION_GRANTED) reruns
        // the upgrade check. Any other result, on Android O and above, asks for the install
        // permission instead.
        if (requestCode == 10086) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                Upgrade.check(this, false);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Upgrade.requestInstallPermission(this);
                }
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is dropped before the request code is examined, and
        // super is never called.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (resultCode == Activity.RESULT_OK && requestCode == 10086) {
            Upgrade.check(this, false);
        }

        // Results for these two request codes go to the evaluate dialog if one exists. After the
        // dialog is dismissed the field is null, so such results are dropped.
        if (requestCode == 10001 || requestCode == 0xDFBA) {
            if (evaluateDialog != null) {
                evaluateDialog.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
