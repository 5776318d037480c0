/*
 * Exit-confirmation fragment shown over the game activity, with cancel and confirm buttons and up
 * to four recommended games fetched from the network. The screen type and game id come in through
 * the newInstance arguments. onCreateView binds every view by resource name, hides the four game
 * slots and starts the request. When the response arrives, the parsed list is stored and
 * refershView, run on the UI thread, reveals one slot per entry. A click either calls the host
 * activity's hide or finish methods, or opens a recommended game and finishes the current
 * activity.
 */
package com.aldano.h5sdk.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldano.h5sdk.http.NJNetCallBackToUI;
import com.aldano.h5sdk.http.NJNetUtils;
import com.aldano.h5sdk.model.NJGameInfo;
import com.aldano.h5sdk.utils.NJH5ResourceUtil;
import com.aldano.h5sdk.view.UrlImageView;
import com.aldano.h5sdk.view.activity.NJH5GameActivity;
import com.aldano.h5sdk.view.controller.NJGameCenterController;

import java.util.List;

public class NJH5ExitGameDialogFragment extends NJBaseFragment implements View.OnClickListener{
    /**
     * Host activity cast in onCreateView; the button clicks call its hide methods, so the dialog
     * works only inside NJH5GameActivity.
     */
    NJH5GameActivity context;
    private TextView dialog_cancle;
    private TextView dialog_ensure;
    private TextView tv_title;
    /**
     * Recommended games from the last successful response; null until then, which keeps every slot
     * hidden and makes slot clicks do nothing.
     */
    private List<NJGameInfo> exitGameInfo;

    private View game_01;
    private UrlImageView gameicon_01;
    private TextView gamename_01;

    private View game_02;
    private UrlImageView gameicon_02;
    private TextView gamename_02;

    private View game_03;
    private UrlImageView gameicon_03;
    private TextView gamename_03;

    private View game_04;
    private UrlImageView gameicon_04;
    private TextView gamename_04;


    /**
     * The values go into the arguments bundle so onCreateView can read them back, including after
     * the fragment is recreated.
     */
    public static NJH5ExitGameDialogFragment newInstance(String screenType,String gid){
        NJH5ExitGameDialogFragment fragement = new NJH5ExitGameDialogFragment();
        Bundle args = new Bundle();
        args.putString("screenType", screenType);
        args.putString("gid", gid);
        fragement.setArguments(args);
        return fragement;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String screenType = getArguments().getString("screenType");
        String gid = getArguments().getString("gid");
        this.screenType = screenType;
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        context = (NJH5GameActivity) getActivity();
        View rootView = inflater.inflate(NJH5ResourceUtil.getLayout(context,"nj_fragment_exit_game_dialog"),container,false);
        dialog_cancle = rootView.findViewById(NJH5ResourceUtil.getId(context,"nj_dialog_back_cancel"));
        dialog_cancle.setOnClickListener(this);

        dialog_ensure = rootView.findViewById(NJH5ResourceUtil.getId(context,"nj_dialog_back_ensure"));
        dialog_ensure.setOnClickListener(this);

        // Button backgrounds and text colors are resolved from resource names, so resources with
        // these names must exist in the host package.
        dialog_cancle.setBackgroundResource(NJH5ResourceUtil.getDrawable(getActivity(),"nj_dialog_exit_game_cancle"));
        dialog_cancle.setTextColor(getResources().getColor(NJH5ResourceUtil.getColor(getActivity(),"nj_dialog_exit_cancle_textcolor")));
        
        dialog_ensure.setBackgroundResource(NJH5ResourceUtil.getDrawable(getActivity(),"nj_dialog_exit_game_ensure"));
        dialog_ensure.setTextColor(getResources().getColor(NJH5ResourceUtil.getColor(getActivity(),"nj_dialog_exit_ensure_textcolor")));

        tv_title = rootView.findViewById(NJH5ResourceUtil.getId(context,"nj_tv_title"));
        String text = "您确定要<font color='#5694e7'>退出游戏</font>吗？";
        // Html.fromHtml renders the font tag, so part of the question shows in a different color.
        tv_title.setText(Html.fromHtml(text));

        game_01 = rootView.findViewById(NJH5ResourceUtil.getId(context,"nj_game_01"));
        gameicon_01 = rootView.findViewById(NJH5ResourceUtil.getId(context,"nj_gameicon_01"));
        gamename_01 = rootView.findViewById(NJH5ResourceUtil.getId(context,"nj_gamename_01"));

        game_02 = rootView.findViewById(NJH5ResourceUtil.getId(context,"nj_game_02"));
        gameicon_02 = rootView.findViewById(NJH5ResourceUtil.getId(context,"nj_gameicon_02"));
        gamename_02 = rootView.findViewById(NJH5ResourceUtil.getId(context,"nj_gamename_02"));

        game_03 = rootView.findViewById(NJH5ResourceUtil.getId(context,"nj_game_03"));
        gameicon_03 = rootView.findViewById(NJH5ResourceUtil.getId(context,"nj_gameicon_03"));
        gamename_03 = rootView.findViewById(NJH5ResourceUtil.getId(context,"nj_gamename_03"));

        game_04 = rootView.findViewById(NJH5ResourceUtil.getId(context,"nj_game_04"));
        gameicon_04 = rootView.findViewById(NJH5ResourceUtil.getId(context,"nj_gameicon_04"));
        gamename_04 = rootView.findViewById(NJH5ResourceUtil.getId(context,"nj_gamename_04"));

        game_01.setOnClickListener(this);
        game_02.setOnClickListener(this);
        game_03.setOnClickListener(this);
        game_04.setOnClickListener(this);

        // The slots start hidden, so no empty entries show while the request is pending or if it
        // fails.
        game_01.setVisibility(View.GONE);
        game_02.setVisibility(View.GONE);
        game_03.setVisibility(View.GONE);
        game_04.setVisibility(View.GONE);
        
        // Asks for games to recommend for this gid; the fail branch is empty, so on error the
        // dialog keeps all slots hidden.
        NJNetUtils.exitRecommendGame(gid, "bralefen", new NJNetCallBackToUI() {
            @Override
            public void success(int code, String responseData) {

                Gson gson = new Gson();
                // The list is parsed and stored on whatever thread delivers the callback; only the
                // view update is moved to the UI thread.
                exitGameInfo = gson.fromJson(responseData, new TypeToken<List<NJGameInfo>>(){}.getType());

                // The view update is skipped when the fragment has no activity or its activity is
                // destroyed, so the views of a closed dialog are not touched.
                if(getActivity() != null && !getActivity().isDestroyed()){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refershView();
                        }
                    });
                }

            }

            @Override
            public void fail(int code, String msg) {

            }
        });
        return rootView;
    }

    private void refershView() {
        // Slot i shows only when the list has more than i entries. With two games, slots one and
        // two show an icon and a name, while slots three and four stay hidden and get an empty URL
        // and name.
        if(exitGameInfo != null){
            game_01.setVisibility(exitGameInfo.size() > 0 ? View.VISIBLE : View.GONE);
            game_02.setVisibility(exitGameInfo.size() > 1 ? View.VISIBLE : View.GONE);
            game_03.setVisibility(exitGameInfo.size() > 2 ? View.VISIBLE : View.GONE);
            game_04.setVisibility(exitGameInfo.size() > 3 ? View.VISIBLE : View.GONE);

            gameicon_01.setImageURL(exitGameInfo.size() > 0 ? exitGameInfo.get(0).getIcon() : "");
            gamename_01.setText(exitGameInfo.size() > 0 ? exitGameInfo.get(0).getGame_name() : "");

            gameicon_02.setImageURL(exitGameInfo.size() > 1 ? exitGameInfo.get(1).getIcon() : "");
            gamename_02.setText(exitGameInfo.size() > 1 ? exitGameInfo.get(1).getGame_name() : "");

            gameicon_03.setImageURL(exitGameInfo.size() > 2 ? exitGameInfo.get(2).getIcon() : "");
            gamename_03.setText(exitGameInfo.size() > 2 ? exitGameInfo.get(2).getGame_name() : "");

            gameicon_04.setImageURL(exitGameInfo.size() > 3 ? exitGameInfo.get(3).getIcon() : "");
            gamename_04.setText(exitGameInfo.size() > 3 ? exitGameInfo.get(3).getGame_name() : "");
        }

    }

    /**
     * The buttons pass the click to the host activity. A game slot acts only if the list has an
     * entry for it; it then launches that game's URL and closes the current activity, so the new
     * game page replaces it.
     */
    @Override
    public void onClick(View view) {
        if(view == dialog_cancle){
            context.hideExitGameDialogFragment();
        }else if(view == dialog_ensure){
            context.hideDialogFragmentAndFinish();
        }else if(view == game_01){
            if(exitGameInfo != null && exitGameInfo.size()>0){
                String gameUrl = exitGameInfo.get(0).getGame_url();
                NJGameCenterController.getInstance().enterGame(getActivity(),gameUrl);
                getActivity().finish();
            }
        }else if(view == game_02){
            if(exitGameInfo != null && exitGameInfo.size()>1){
                String gameUrl = exitGameInfo.get(1).getGame_url();
                NJGameCenterController.getInstance().enterGame(getActivity(),gameUrl);
                getActivity().finish();
            }
        }else if(view == game_03){
            if(exitGameInfo != null && exitGameInfo.size()>2){
                String gameUrl = exitGameInfo.get(2).getGame_url();
                NJGameCenterController.getInstance().enterGame(getActivity(),gameUrl);
                getActivity().finish();
            }
        }else if(view == game_04){
            if(exitGameInfo != null && exitGameInfo.size()>3){
                String gameUrl = exitGameInfo.get(3).getGame_url();
                NJGameCenterController.getInstance().enterGame(getActivity(),gameUrl);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
