/*
 * Records a spoken voice sign under a prompt text, uploads the recording, and asks the server to
 * analyze it. When the view is created, prompts are fetched from the server and one is picked at
 * random; any fetch or parse failure falls back to a built-in prompt. Tapping the record button
 * while the recorder is idle picks another prompt. When a recording finishes, its path and
 * duration go into a view model scoped to the host activity, and the file is uploaded. The first
 * returned URL is then posted with a scene tag taken from that view model, whose reset and start
 * events also drive the publish view.
 */
package com.bralefen.me.voicerecognition;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.bralefen.base.BaseFragment;
import com.bralefen.env.AppEnvLite;
import com.bralefen.me.UserRecordVoiceSignActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.voicesign.view.VoiceSignPublishView;
import com.bralefen.voicesign.view.VoiceSignRecorderManager;
import com.ixvavan.kuaiya.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that records a voice sign under a guide text, uploads the recording, then posts its URL
 * and length (seconds) for analysis; the view model is shared with the host activity.
 */
public class VoiceSignFragment extends BaseFragment implements View.OnClickListener, VoiceSignPublishView.RecordStateListener, VoiceSignPublishView.RecordFinshedListener {
    public static final String TAG = VoiceSignFragment.class.getSimpleName();

    private VoiceSignPublishView publishView;
    private TextView titleView;
    private TextView contentView;


    private VoiceSignViewModel viewModel;

    /**
     * Bound to the publish view in onViewCreated, before the record listeners are attached.
     */
    private VoiceSignRecorderManager recorderManager = new VoiceSignRecorderManager();
    /**
     * Used by uploadAudio, once for each finished recording that has a non-empty path.
     */
    private UploadS3Manager uploadManager = new UploadS3Manager();
    private ImageView recordButton;

    /**
     * Filled only by loadGuideList, which appends to it and drops entries with an empty title.
     */
    private List<GuideListItem> guideItems = new ArrayList<GuideListItem>();
    /**
     * Index of the guide currently shown; it stays 0 while the list is empty or the default guide
     * is shown.
     */
    int guideIndex = 0;

    /**
     * Sends a JSON request with method code 1. On success with errno 0, it appends titled items
     * from data.guideList and shows a random one. A non-zero errno, an empty result or any
     * exception shows the default guide instead.
     */
    private void loadGuideList() {
        JsonRequestListener requestListener = new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int httpCode, String msg, JSONObject returnObject) {
                showDefaultGuide();
            }

            @Override
            public void onResponse(JSONObject json) {
                try {
                    int errno = json.getInt("errno");
                    // getString throws if errmsg is absent, which reaches the catch and shows the
                    // default guide.
                    json.getString("errmsg");
                    if (errno != 0) {
                        showDefaultGuide();
                        return;
                    }

                    JSONObject jsonData = json.getJSONObject("data");
                    if (jsonData != null) {
                        JSONArray objArray = jsonData.optJSONArray("guideList");
                        if (objArray != null && objArray.length() > 0) {
                            for (int i = 0; i < objArray.length(); i++) {
                                JSONObject jsonObj = objArray.optJSONObject(i);
                                if (jsonObj != null) {
                                    GuideListItem guideItem = new GuideListItem();
                                    guideItem.title = jsonObj.optString("title", "");
                                    guideItem.content = jsonObj.optString("content", "");
                                    if (!TextUtils.isEmpty(guideItem.title)) {
                                        guideItems.add(guideItem);
                                    }
                                }
                            }
                        }
                    }
                    if (guideItems.size() <= 0) {
                        showDefaultGuide();
                    } else {
                        Random random = new Random();
                        // nextInt(n) returns 0 to n-1; with 3 items the index is 0, 1 or 2.
                        guideIndex = random.nextInt(guideItems.size());
                        if (guideIndex >= guideItems.size()) {
                            guideIndex = 0;
                        }
                        showGuide(guideItems.get(guideIndex).title, guideItems.get(guideIndex).content);
                    }
                } catch (Exception e) {
                    showDefaultGuide();
                }
            }
        };

        JsonRequest request = new JsonRequest(1, HttpConstant.VoiceSign.GUIDE_LIST, requestListener);
        HttpClient.send(request);
    }

    /**
     * The content uses <br> markup because showGuide renders it through Html.fromHtml.
     */
    private void showDefaultGuide() {
        String title = "【用一段话介绍自己】";
        String content = "" +
                "<br>你终于来了，我们难得在千万人中相遇。</br>" +
                "<br>你愿意留下来，听听我的故事吗？</br>" +
                "<br>我叫____，我来自____；</br>" +
                "<br>我的个性是____，我的爱好是_____。</br>";
        showGuide(title, content);
    }

    private static class GuideListItem {
        public String title;
        public String content;
    }

    public static VoiceSignFragment newInstance() {
        return new VoiceSignFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Status 0 is the same value onPause restores when leaving the screen.
        publishView = (VoiceSignPublishView) findView(R.id.er9);
        publishView.setStatus(0);
        TextView tvRecordDesc = (TextView) publishView.findViewById(com.qihoo.qchatkit.R.id.tv_record_desc);
        tvRecordDesc.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.voice_sign_text_color));

        // Bound with an empty path and a zero length, so the view starts with no recording
        // attached.
        recorderManager.bindView(publishView, "", 0L);
        publishView.setRecordStateListener(this);
        publishView.setRecordFinishedListener(this);


        titleView = (TextView) findView(R.id.edq);
        contentView = (TextView) findView(R.id.edp);
        recordButton = (ImageView) findView(R.id.edo);
        recordButton.setOnClickListener(this);

        // Called only after titleView and contentView are assigned, because both the response and
        // the fallback path write into them.
        loadGuideList();

        try {
            if (getActivity().getIntent() != null) {
                getActivity().getIntent().getBooleanExtra("isSchema", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Posts the uploaded URL, the scene tag and the duration divided by 1000, so a stored duration
     * of 15000 is sent as 15. The response is only logged and forwarded to the publish view.
     */
    private void analyzeAudio(String url, String scene) {
        JsonRequestListener requestListener = new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int httpCode, String msg, JSONObject returnObject) {
                // HTTP code 2500 shows the server's message; any other failure shows a generic
                // message. Both cases then notify the publish view as for a failed upload.
                if (httpCode == 2500) {
                    ToastUtils.showToast(AppEnvLite.getContext(), msg.toString());
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), "分析失败，请稍后重试");
                }

                publishView.onUploadFailed();
            }

            @Override
            public void onResponse(JSONObject json) {
                LivingLog.logInfo(TAG, "postAndioForReport Success");

                publishView.onAnalyzeSuccess();

                JSONObject datajson = json.optJSONObject("data");
                datajson.optString("audio_analyze_id");

            }
        };

        HttpRequest<JSONObject> request = new JsonRequest(1, HttpConstant.AudioAnalyze.ANALYZE, requestListener);

        request.addPostParameter("url", url);
        request.addPostParameter("scene", scene);
        request.addPostParameter("duration", String.valueOf(viewModel.getDuration() / 1000));

        HttpClient.send(request);
    }

    /**
     * Reads the view model's scene, so it relies on onCreate having already obtained the view
     * model. In the audio-analyze scene the title is replaced by a fixed string resource, while
     * the content always comes from the argument.
     */
    private void showGuide(String title, String content) {
        if (!viewModel.getScene().equals(VoiceSignViewModel.Companion.getSceneAudioAnalyze())) {
            titleView.setText(Html.fromHtml(title));
        } else {
            titleView.setText(R.string.eg);
        }

        contentView.setText(Html.fromHtml(content));
    }

    /**
     * Picks a random index and moves one step forward if it hits the current guide, wrapping at
     * the end. With 3 items and the current index 2, a roll of 2 gives 3 and then wraps to 0; with
     * a single item the index stays 0.
     */
    private void showNextGuide() {
        if (guideItems.size() <= 0) {
            return;
        }
        Random random = new Random();
        int index = random.nextInt(guideItems.size());
        // step past the current guide instead of showing it again
        if (index == guideIndex) {
            guideIndex += 1;
        } else {
            guideIndex = index;
        }
        if (guideIndex >= guideItems.size()) {
            guideIndex = 0;
        }
        GuideListItem item = guideItems.get(guideIndex);
        showGuide(item.title, item.content);
    }

    /**
     * Reacts only to a true event, and only once the publish view exists.
     */
    private void handleRecordReset(Boolean event) {
        if (event) {
            if (publishView != null) {
                publishView.resetRecord();
            }
        }
    }

    /**
     * Reacts only to a true event, and only once the publish view exists.
     */
    private void handleRecordStart(Boolean event) {
        if (event) {
            if (publishView != null) {
                publishView.startRecord();
            }
        }
    }

    /**
     * Uploads the file and analyzes the first returned URL, tagged "voice_sign" or "audio_analyze"
     * according to the view model's scene. Any other scene stops after the upload.
     */
    public void uploadAudio(String file, String duration) {
        File mFile = new File(file);
        uploadManager.upload(mFile, new UploadS3Manager.UploadS3Listener() {
            @Override
            public void onSuccess(UploadS3Manager.UploadS3Task task) {
                // A null task or an empty URL list is handled like a failed upload.
                if (task != null && task.getUrls().size() > 0) {
                    String url = task.getUrls().get(0);
                    titleView.getText().toString();
                    if (viewModel.getScene().equals(VoiceSignViewModel.Companion.getSceneVoiceSign())) {
                        analyzeAudio(url, "voice_sign");
                    } else if (viewModel.getScene().equals(VoiceSignViewModel.Companion.getSceneAudioAnalyze())) {
                        analyzeAudio(url, "audio_analyze");
                    }

                } else {
                    publishView.onUploadFailed();
                    ToastUtils.showToast(AppEnvLite.getContext(), "请检查网络连接");
                }
            }

            @Override
            public void onFailed(int left, int right, String s, String s1) {
                publishView.onUploadFailed();
                ToastUtils.showToast(AppEnvLite.getContext(), "请检查网络连接");
            }

            @Override
            public void onProgress(long l, long l1) {

            }
        });
    }

    /**
     * Stores the path and duration first, because analyzeAudio later reads the duration from the
     * view model. The upload runs asynchronously while the shown title and content are copied into
     * the view model. The recorded state and the host callback apply only when the host is
     * UserRecordVoiceSignActivity.
     */
    @Override
    public void onRecordFinished(String voicePath, Long duration) {

        viewModel.setVoicePath(voicePath);
        viewModel.setDuration(duration);
        if (!TextUtils.isEmpty(voicePath)) {
            uploadAudio(voicePath, "" + duration);
        }


        viewModel.setTitle(titleView.getText().toString());
        viewModel.setContent(contentView.getText().toString());
        if (getActivity() instanceof UserRecordVoiceSignActivity) {
            viewModel.setState(VoiceSignViewModel.Companion.getStateRecorded());
            viewModel.setRecording(false);
            ((UserRecordVoiceSignActivity) getActivity()).onVoiceRecorded();
        }

    }

    /**
     * Forwards recording progress to the shared view model so the host activity can observe it.
     */
    @Override public void onRecordProgress(int progress) {
        viewModel.setRecordProgress(progress);
    }

    /**
     * A tap on the record button is ignored unless the publish view is idle, so the prompt cannot
     * change mid-recording.
     */
    @Override
    public void onClick(View v) {
        if (R.id.edo == v.getId()) {
            if (publishView != null) {
                if (publishView.isIdle()) {
                    showNextGuide();
                }
            }
        }
    }

    /**
     * Obtains the view model from the activity's store, so the activity and this fragment share
     * one instance. Observers are tied to this fragment's lifecycle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        viewModel = new ViewModelProvider((ViewModelStoreOwner) activity).get(VoiceSignViewModel.class);
        viewModel.getResetEvent().observe(this, newItem -> {
            handleRecordReset(newItem);
        });
        viewModel.getStartEvent().observe(this, newItem -> {
            handleRecordStart(newItem);
        });
    }


    /**
     * Stops any recording or playback and resets the publish view to status 0 before pausing.
     */
    @Override
    public void onPause() {
        if (publishView != null) {
            publishView.stop();
            publishView.setStatus(0);
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (publishView != null) {
            publishView.stop();
        }
    }
}
