/*
 * Shows a cart of virtual goods as a list in which each row can be ticked and given a price
 * option, keeps a running bean total, and sends the ticked goods to the server either as a
 * purchase for the user or as a gift to an author. setData fills three parallel lists indexed by
 * row position (goods, chosen price type, ticked flag). The inner adapter reads these lists when
 * binding rows and writes them when the user changes a row, and every change recomputes totalBeans
 * and the counters. The action button routes to submitBuy or submitGive, which copy the ticked
 * goods into selectedGoods and selectedUnits, serialize a request with Gson and post it. The
 * response handlers read those copies, show a success dialog and report progress through the mall
 * click listener.
 */
package com.ixvavan.kuaiya.virtualimage.view;

import com.bralefen.virtualimage.view.VirtualSmallIconView;
import com.bralefen.virtualimage.view.VirtualGiveSuccessDialog;
import com.bralefen.virtualimage.view.VirtualCustomDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DcsnManager;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.virtualimage.info.VirtualBuyNewGoodsRequestInfo;
import com.bralefen.virtualimage.info.VirtualGiveNewGoodsRequestInfo;
import com.bralefen.virtualimage.info.VirtualGoodsInfo;
import com.bralefen.virtualimage.listener.IVirtualMallOnClickListener;
import com.ixvavan.kuaiya.virtualimage.manager.VirtualConfig;
import com.ixvavan.kuaiya.virtualimage.manager.VirtualGoodsListManager;
import com.bralefen.virtualimage.manager.VirtualMineListManager;
import com.bralefen.virtualimage.request.VirtualCartBuyPostJsonRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VirtualShoppingCartView extends RelativeLayout implements View.OnClickListener {

    private static final String logTag = VirtualShoppingCartView.class.getSimpleName();


    private Context context;
    private RecyclerView recyclerView;
    private CartRecyclerViewAdapter adapter;
    /**
     * Goods shown in the cart, one per row. priceTypes and selectedFlags hold the chosen price
     * type and ticked state at the same index, and setData rebuilds all three together.
     */
    private List<VirtualGoodsInfo> goodsList = new ArrayList<>();
    private List<String> priceTypes = new ArrayList<>();
    private List<Boolean> selectedFlags = new ArrayList<>();
    /**
     * Copies of the ticked goods and their units, taken by submitBuy or submitGive just before
     * posting. The success dialog and the buy success handler read them, so they describe the last
     * submitted request rather than the current ticks.
     */
    private List<VirtualGoodsInfo> selectedGoods = new ArrayList<>();
    private List<String> selectedUnits = new ArrayList<>();

    private TextView itemCountView;
    private TextView totalBeansView;
    private TextView actionButton;

    private IVirtualMallOnClickListener mallClickListener = null;

    /**
     * A non-empty author id puts the view in gift mode: setData sets giftMode from it and onClick
     * branches on it.
     */
    private String authorId = null;
    private String authorGender = null;
    private boolean giftMode = false;

    /**
     * Sum of the ticked rows' chosen prices, recomputed by setData and recalculateTotal and sent
     * as the request amount.
     */
    private int totalBeans = 0;
    /**
     * Created lazily on the first success and set back to null when dismissed, so each later
     * success builds a new dialog.
     */
    private VirtualCustomDialog purchaseDialog = null;
    private VirtualGiveSuccessDialog giveSuccessDialog=null;


    public VirtualShoppingCartView(Context context) {
        this(context, null);
    }

    @Override
    public void onClick(View v) {
        // Only the action button registers this listener, in initViews. Buy versus give is chosen
        // by authorId, which setData sets together with giftMode. A give is refused with a toast
        // ("selected goods must total more than 0 beans to give") when totalBeans is 0, e.g. when
        // every ticked item is one the author already owns; a buy has no such check.
        switch (v.getId()) {
            case R.id.lg:
                if (TextUtils.isEmpty(authorId)) {

                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "ShoppingCarPage_PurchaseBtn_Click");
                    // VirtualConfig decides whether the order is paid in beans, and the submit
                    // methods map that flag to deduct type 1 or 2.
                    submitBuy(VirtualConfig.isBeanPayMode());
                } else {
                    if (totalBeans > 0) {
                        submitGive(VirtualConfig.isBeanPayMode());
                    } else {
                        ToastUtils.showShortToast(getContext(), "选中商品总价大于0豆才可赠送哦");
                    }

                }
                break;
        }
    }

    public VirtualShoppingCartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate to this one, so the layout is inflated and the views are
     * bound however the view is created.
     */
    public VirtualShoppingCartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);

    }

    private void initViews(Context context) {

        this.context = context;
        // Inflates the layout into this view itself, so the findViewById calls below search the
        // inflated children.
        RelativeLayout.inflate(context, R.layout.aga, this);

        recyclerView = findViewById(R.id.ccu);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CartRecyclerViewAdapter(context);
        recyclerView.setAdapter(adapter);

        itemCountView = findViewById(R.id.cza);
        totalBeansView = findViewById(R.id.cz_);
        actionButton = findViewById(R.id.lg);
        actionButton.setOnClickListener(this);

    }

    /**
     * Receives request progress, dialog button and selection callbacks. Every call site checks for
     * null, so leaving it unset is allowed.
     */
    public void setMallClickListener(IVirtualMallOnClickListener virtualMallOnClickListener) {
        this.mallClickListener = virtualMallOnClickListener;
    }

    /**
     * Replaces the cart contents and resets every row to ticked with its first price option. Each
     * item must have at least one price config, because index 0 is read without a check. A null
     * list keeps the previous rows but still updates the author fields, the button label and the
     * mode, and still refreshes the list.
     */
    public void setData(List<VirtualGoodsInfo> date, String authorId, String gender) {

        this.authorId = authorId;
        this.authorGender = gender;


        if (TextUtils.isEmpty(authorId)) {
            actionButton.setText("购买");
            giftMode = false;
        } else {
            actionButton.setText("赠送");
            giftMode = true;
        }
        if (date != null) {
            goodsList.clear();
            goodsList.addAll(date);
            priceTypes.clear();
            selectedFlags.clear();

            // Example: in gift mode, with first prices 100 and 50 and the author already owning
            // the second item, the total is 100 beans and the counter shows 2 items.
            int totalPrice = 0;
            for (int i = 0; i < goodsList.size(); i++) {
                priceTypes.add(goodsList.get(i).getPriceConfig().get(0).getType());
                selectedFlags.add(true);
                // Items the author already owns cost nothing when giving, matching the 0 bean
                // label that bind shows for them.
                if (!(giftMode && goodsList.get(i).isAnchorHas()))
                    totalPrice += goodsList.get(i).getPriceConfig().get(0).getAmount();
                // Sets the cart flag of each unit placed in this view to false in the shared goods
                // list manager.
                VirtualGoodsListManager.getInstance().setCartFlag(goodsList.get(i).getUnit(), false);
            }
            this.totalBeans = totalPrice;
            itemCountView.setText(date.size() + "个道具");
            totalBeansView.setText(totalPrice + "豆");

            // The button is enabled whenever there is at least one row, because every row starts
            // ticked.
            if (date.size() > 0) {
                actionButton.setEnabled(true);
            } else {
                actionButton.setEnabled(false);
            }
        }
        // The adapter reads goodsList directly, so it must be notified after every replacement.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 提交购买请求
     *
     * @param json
     */
    public void postBuyRequest(String json) {

        // Sends an already serialized purchase body. The success path reads selectedUnits and
        // selectedGoods, so submitBuy must fill them first. onRequestStart fires before the
        // endpoint is checked.
        if (mallClickListener != null) {
            mallClickListener.onRequestStart(giftMode);
        }
        // Each non-null response reaches the mall listener through onRequestSuccess or onFailure.
        // When onResponse calls onFailure itself, it passes a null HttpError and a null response.
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Success needs both errno 0 and data.success true. If errno is 0 but success
                    // is false, that goes to onFailure with errno 0 and the server errmsg. A
                    // non-zero errno calls onFailure only. A null response, or data that is not
                    // a JSON object, shows only the toast.
                    if (response != null && response.optInt("errno") == 0) {
                        // optString returns an empty string rather than null for a missing field,
                        // so a missing data field reaches the JSONObject constructor, throws, and
                        // ends in the toast below.
                        String data = response.optString("data");
                        if (data != null) {
                            JSONObject obj = new JSONObject(data);
                            if (obj.has("success") && obj.getBoolean("success")) {
                                // The dialog lists selectedGoods, the copy taken by submitBuy.
                                showPurchaseSuccessDialog();

                                // Adds each bought unit to VirtualMineListManager after the dialog
                                // is shown and before the listener is told.
                                for (int i = 0; i < selectedUnits.size(); i++) {
                                    VirtualMineListManager.getInstance().addUnit(selectedUnits.get(i));
                                }
                                if (mallClickListener != null) {
                                    mallClickListener.onRequestSuccess(giftMode);
                                }
                                return;
                            } else {
                                String err = response.optString("errmsg");
                                onFailure(null, 0, err, null);
                                return;
                            }
                        }
                    } else if (response != null) {
                        onFailure(null, response.optInt("errno"), response.optString("errmsg"), null);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached for a null response or when parsing throws. The toast reads "failed to
                // parse purchase result data", and the mall listener is not told.
                ToastUtils.showToast(BaseApplication.getContext(), "购买结果数据解析失败", true);
            }


            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject response) {
                if (mallClickListener != null) {
                    mallClickListener.onRequestFailed(giftMode, errno, errmsg);
                }
            }
        };

        // Builds the URL as the endpoint, then a query separator, then the common parameters.
        // Example: path/buy becomes path/buy? followed by the params, and path/buy?a=1 becomes
        // path/buy?a=1& followed by the params. A leading ? on the params is dropped so it is not
        // doubled.
        String buyEndPoint = HttpConstant.VirtualImage.CART_BUY_URL;
        if (TextUtils.isEmpty(buyEndPoint)) {
            // With no endpoint configured, nothing is sent and no listener callback follows the
            // onRequestStart above.
            return;
        } else {
            if (!buyEndPoint.contains("?")) {
                buyEndPoint += "?";
            }

            if (!buyEndPoint.endsWith("&") && !buyEndPoint.endsWith("?")) {
                buyEndPoint += "&";
            }

            String params = HttpUtils.getCommonParams();

            if (params.indexOf("?") == 0) {
                buyEndPoint += params.substring(1);
            } else {
                buyEndPoint += params;
            }
        }

        // Queues the request with the shared HttpClient. The listener above handles its result.
        HttpClient.addRequest(new VirtualCartBuyPostJsonRequest<>(buyEndPoint, json, listener));
    }


    /**
     * 提交赠送请求
     *
     * @param json
     */
    public void postGiveRequest(String json) {

        // Same flow as postBuyRequest against the give endpoint. The difference is that success
        // adds no units to the owned list and shows the give dialog instead.
        if (mallClickListener != null) {
            mallClickListener.onRequestStart(giftMode);
        }
        JsonRequestListener listener = new JsonRequestListener() {


            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response != null && response.optInt("errno") == 0) {
                        String data = response.optString("data");
                        if (data != null) {
                            JSONObject obj = new JSONObject(data);
                            if (obj.has("success") && obj.getBoolean("success")) {

                                // The give dialog is not given selectedGoods, and owned units are
                                // not updated for gifts.
                                showGiveSuccessDialog();

                                if (mallClickListener != null) {
                                    mallClickListener.onRequestSuccess(giftMode);
                                }
                                return;
                            } else {
                                String err = response.optString("errmsg");
                                onFailure(null, 0, err, null);
                                return;
                            }
                        }
                    } else if (response != null) {
                        onFailure(null, response.optInt("errno"), response.optString("errmsg"), null);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same parse-failure toast text as the buy path, shown for a null response or a
                // parse exception.
                ToastUtils.showToast(BaseApplication.getContext(), "购买结果数据解析失败", true);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject response) {
                if (mallClickListener != null) {
                    mallClickListener.onRequestFailed(giftMode, errno, errmsg);
                }
            }
        };

        // Same URL assembly as in postBuyRequest: add ? if absent, add & if the URL ends in
        // neither separator, then append the common params without a leading ?.
        String buyEndPoint = HttpConstant.VirtualImage.CART_GIVE_URL;
        if (TextUtils.isEmpty(buyEndPoint)) {
            return;
        } else {
            if (!buyEndPoint.contains("?")) {
                buyEndPoint += "?";
            }

            if (!buyEndPoint.endsWith("&") && !buyEndPoint.endsWith("?")) {
                buyEndPoint += "&";
            }

            String params = HttpUtils.getCommonParams();

            if (params.indexOf("?") == 0) {
                buyEndPoint += params.substring(1);
            } else {
                buyEndPoint += params;
            }
        }
        HttpClient.addRequest(new VirtualCartBuyPostJsonRequest<>(buyEndPoint, json, listener));
    }


    /**
     * Reuses the dialog while the field is set; otherwise it builds one that ignores outside
     * touches and the back key. Goods are set from selectedGoods on every call, so a second
     * success while the dialog is held updates the same instance.
     */
    private void showPurchaseSuccessDialog() {

        if (purchaseDialog == null) {
            purchaseDialog = new VirtualCustomDialog(context);
            purchaseDialog.setTitleText("购买成功");
            purchaseDialog.setCanceledOnTouchOutside(false);
            purchaseDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes back key events so back does not cancel the dialog;
                    // other keys fall through to default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else
                        return false;
                }
            });
        }

        purchaseDialog.setGoods(selectedGoods);

        purchaseDialog.show();
        // The listener is attached after show on every call. onDismiss clears the field so the
        // next success creates a fresh dialog.
        purchaseDialog.setDismissListener(new VirtualCustomDialog.DismissListener() {
            @Override
            public void onDismiss(Object object) {
                purchaseDialog = null;
            }

            @Override
            public void onConfirmClick() {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "PurchasePopup_DetermineBtn_Click");//购买弹窗的确认按钮
                if (mallClickListener != null) {
                    mallClickListener.onPurchaseConfirm();
                }
                // onDismiss can set purchaseDialog to null, so it is checked before dismissing.
                if (purchaseDialog != null) {
                    purchaseDialog.dismiss();
                }
            }

            @Override
            public void onCancelClick() {

            }
        });

    }

    /**
     * Mirrors showPurchaseSuccessDialog for gifts: created lazily, outside touches and back key
     * ignored, field cleared on dismiss. Both buttons log the same event, with action 1 for
     * positive and 0 for negative, then notify the mall listener and dismiss.
     */
    private void showGiveSuccessDialog(){
        if(giveSuccessDialog==null){
            giveSuccessDialog=new VirtualGiveSuccessDialog(context);
            giveSuccessDialog.setCanceledOnTouchOutside(false);
            giveSuccessDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else
                        return false;
                }
            });
        }
        giveSuccessDialog.show();
        giveSuccessDialog.setDismissListener(new VirtualGiveSuccessDialog.DismissListener() {
            @Override
            public void onPositiveClick() {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "GivePopupBtn_Click","action","1");
                if (mallClickListener != null) {
                    mallClickListener.onGivePopupPositive();
                }
                if (giveSuccessDialog != null) {
                    giveSuccessDialog.dismiss();
                }
            }

            @Override
            public void onDismiss(Object object) {
                giveSuccessDialog = null;
            }

            @Override
            public void onNegativeClick() {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "GivePopupBtn_Click","action","0");
                if (mallClickListener != null) {
                    mallClickListener.onGivePopupNegative();
                }
                if (giveSuccessDialog != null) {
                    giveSuccessDialog.dismiss();
                }
            }
        });
    }

    /**
     * Collects the ticked rows in position order into request goods and fills selectedGoods and
     * selectedUnits for the success handlers. Goods ids must be numeric strings, since
     * Integer.parseInt throws otherwise and the exception leaves this method. The amount sent is
     * the client-side totalBeans.
     */
    public void submitGive(boolean isBeanPayMode) {


        VirtualGiveNewGoodsRequestInfo requestBean = new VirtualGiveNewGoodsRequestInfo();
        List<VirtualGiveNewGoodsRequestInfo.GoodsBean> list = new ArrayList<>();

        selectedGoods.clear();
        selectedUnits.clear();
        for (int i = 0; i < selectedFlags.size(); i++) {
            if (selectedFlags.get(i)) {
                VirtualGiveNewGoodsRequestInfo.GoodsBean goodsBean = new VirtualGiveNewGoodsRequestInfo.GoodsBean();
                goodsBean.setGoodsId(Integer.parseInt(goodsList.get(i).getGoodsId()));
                goodsBean.setPriceType(priceTypes.get(i));
                list.add(goodsBean);
                selectedGoods.add(goodsList.get(i));
                selectedUnits.add(goodsList.get(i).getUnit());
            }
        }
        // With nothing ticked, no request is built and no listener callback runs.
        if (list.size() == 0)
            return;

        requestBean.setAuthorId(authorId);
        // A missing gender is only logged; the request is still sent without it.
        if (!TextUtils.isEmpty(authorGender))
            requestBean.setAuthorGender(authorGender);
        else {
            Log.e(logTag, "doGive error: gender == null");
        }
        requestBean.setGoods(list);
        requestBean.setDcsn(DcsnManager.buildDcsn("e", "image", "goods"));
        // Deduct type 1 in bean pay mode, otherwise 2; submitBuy uses the same mapping.
        if (isBeanPayMode) {
            requestBean.setDeductType(1);
        } else {
            requestBean.setDeductType(2);
        }
        requestBean.setAmount(totalBeans);
        String json = (new Gson()).toJson(requestBean);
        postGiveRequest(json);
    }

    /**
     * Same selection walk as submitGive, but with no author fields. Example: with rows ticked
     * true, false, true, the request lists rows 0 and 2 in that order with their chosen price
     * types, and selectedUnits holds their two units.
     */
    private void submitBuy(boolean isBeanPayMode) {


        VirtualBuyNewGoodsRequestInfo requestBean = new VirtualBuyNewGoodsRequestInfo();
        List<VirtualBuyNewGoodsRequestInfo.GoodsBean> list = new ArrayList<>();


        selectedGoods.clear();
        selectedUnits.clear();
        for (int i = 0; i < selectedFlags.size(); i++) {
            if (selectedFlags.get(i)) {
                VirtualBuyNewGoodsRequestInfo.GoodsBean goodsBean = new VirtualBuyNewGoodsRequestInfo.GoodsBean();
                goodsBean.setGoodsId(Integer.parseInt(goodsList.get(i).getGoodsId()));
                goodsBean.setPriceType(priceTypes.get(i));
                list.add(goodsBean);
                selectedGoods.add(goodsList.get(i));
                selectedUnits.add(goodsList.get(i).getUnit());
            }
        }
        if (list.size() == 0)
            return;
        requestBean.setGoods(list);
        requestBean.setDcsn(DcsnManager.buildDcsn("e", "image", "goods"));
        if (isBeanPayMode) {
            requestBean.setDeductType(1);
        } else {
            requestBean.setDeductType(2);
        }
        // totalBeans is sent as the amount. recalculateTotal updates it after every tick or option
        // change, so it follows the rows' current choices.
        requestBean.setAmount(totalBeans);
        String json = (new Gson()).toJson(requestBean);
        postBuyRequest(json);

    }


    /**
     * Binds rows straight from the outer view's parallel lists and keeps no data of its own, so
     * any change to those lists must be followed by notifyDataSetChanged.
     */
    private class CartRecyclerViewAdapter extends RecyclerView.Adapter<CartRecyclerViewAdapter.CartViewHolder> {


        private Context context;

        public CartRecyclerViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return goodsList != null ? goodsList.size() : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull CartViewHolder holder, int position) {
            // Skips binding when the position is past the current list size.
            if (goodsList != null && goodsList.size() > position) {
                holder.bind(goodsList.get(position), position);
            }
        }

        @NonNull
        @Override
        public CartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View itemView = View.inflate(context, R.layout.ag_, null);
            CartViewHolder holder = new CartViewHolder(itemView);
            return holder;
        }

        /**
         * Holds one row's views. Each bind re-attaches click listeners that capture that bind's
         * position, and every change refreshes the whole list so those positions stay current.
         */
        public class CartViewHolder extends RecyclerView.ViewHolder {

            private View rootView;
            private VirtualSmallIconView iconView;
            private TextView nameView;
            private TextView priceView;
            private ImageView checkBox;
            private LinearLayout priceOptionsLayout;
            private TextView option0View;
            private TextView option1View;
            private TextView option2View;
            private TextView ownedLabel;


            public CartViewHolder(View itemView) {
                super(itemView);
                this.rootView = itemView;
                iconView = itemView.findViewById(R.id.avj);
                nameView = itemView.findViewById(R.id.cz9);
                priceView = itemView.findViewById(R.id.d07);
                checkBox = itemView.findViewById(R.id.awh);
                option0View = itemView.findViewById(R.id.d04);
                option1View = itemView.findViewById(R.id.d06);
                option2View = itemView.findViewById(R.id.d05);
                priceOptionsLayout = itemView.findViewById(R.id.bc1);
                ownedLabel = itemView.findViewById(R.id.cyy);


            }

            /**
             * Recomputes the count and total over all rows, not just this one. For each ticked row
             * it adds the amount of every price config whose type equals the chosen type, skipping
             * the row in gift mode when the author already owns it. Example: a ticked row with
             * configs typed a at 30 and b at 100, with b chosen, adds 100; an unticked row adds
             * nothing and is not counted.
             */
            private void recalculateTotal() {
                int sum = 0;
                int num = 0;
                for (int j = 0; j < selectedFlags.size(); j++) {
                    if (selectedFlags.get(j)) {
                        num++;
                        String type = priceTypes.get(j);
                        for (int c = 0; c < goodsList.get(j).getPriceConfig().size(); c++) {
                            if (giftMode && goodsList.get(j).isAnchorHas()) {
                                continue;
                            }
                            if (TextUtils.equals(type, goodsList.get(j).getPriceConfig().get(c).getType())) {
                                sum += goodsList.get(j).getPriceConfig().get(c).getAmount();
                            }
                        }
                    }
                }
                totalBeans = sum;
                itemCountView.setText(num + "个道具");
                totalBeansView.setText(sum + "豆");
                // The button is enabled only while at least one row is ticked, owned items
                // included.
                if (num > 0) {
                    actionButton.setEnabled(true);
                } else {
                    actionButton.setEnabled(false);
                }
            }

            /**
             * Fills the row from the item and the shared state at its position. Options are laid
             * out from index 2 down to 0, and the price label shows the amount of whichever
             * option's type equals the chosen type, which is also marked selected. In gift mode,
             * owned items hide their options. Unless the PreferenceManager switch is on, options
             * at index 1 or 2 whose type is "permanent" are hidden.
             */
            public void bind(final VirtualGoodsInfo bean, final int position) {
                rootView.setTag(position);
                nameView.setText(bean.getGoodsName());
                iconView.setIcon(bean.getIcon(), bean.getBorder());

                // Chosen price type for this row. setData sets it to the first option's type, and
                // the option clicks below change it.
                String selectedPriceType = priceTypes.get(position);

                boolean isSelected = selectedFlags.get(position);

                if (giftMode) {
                    if (bean.isAnchorHas()) {
                        //主播已拥有的商品显示0豆
                        priceOptionsLayout.setVisibility(GONE);
                        ownedLabel.setVisibility(VISIBLE);
                        priceView.setText("0豆");
                    } else {
                        priceOptionsLayout.setVisibility(View.VISIBLE);
                        ownedLabel.setVisibility(GONE);
                        boolean isTuhaojinSwitchOpen = PreferenceManager.isTuhaojinSwitchOpen();

                        // The third option is shown only if it exists and, unless
                        // isTuhaojinSwitchOpen, its type is not "permanent".
                        if (bean.getPriceConfig().size() > 2 && (isTuhaojinSwitchOpen || !TextUtils.equals(bean.getPriceConfig().get(2).getType(), "permanent"))) {
                            option2View.setVisibility(VISIBLE);
                            option2View.setText(bean.getPriceConfig().get(2).getTitle());
                            if (TextUtils.equals(bean.getPriceConfig().get(2).getType(), selectedPriceType)) {
                                priceView.setText(bean.getPriceConfig().get(2).getAmount() + "豆");
                                option2View.setSelected(true);
                            } else {
                                option2View.setSelected(false);
                            }
                            option2View.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Choosing an option stores its type for the row, then
                                    // recomputes totals and rebinds every row so selection marks
                                    // and price labels follow.
                                    priceTypes.set(position, goodsList.get(position).getPriceConfig().get(2).getType());
                                    recalculateTotal();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } else {
                            option2View.setVisibility(GONE);
                        }

                        // Same rule as the third option, applied to index 1.
                        if (bean.getPriceConfig().size() > 1 && (isTuhaojinSwitchOpen || !TextUtils.equals(bean.getPriceConfig().get(1).getType(), "permanent"))) {
                            option1View.setVisibility(VISIBLE);
                            option1View.setText(bean.getPriceConfig().get(1).getTitle());
                            if (TextUtils.equals(bean.getPriceConfig().get(1).getType(), selectedPriceType)) {
                                option1View.setSelected(true);
                                priceView.setText(bean.getPriceConfig().get(1).getAmount() + "豆");
                            } else {
                                option1View.setSelected(false);
                            }
                            option1View.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    priceTypes.set(position, goodsList.get(position).getPriceConfig().get(1).getType());
                                    recalculateTotal();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } else {
                            option1View.setVisibility(GONE);
                        }


                        // The first option has no permanent filter, so it stays available even
                        // when the switch is off.
                        if (bean.getPriceConfig().size() > 0) {
                            option0View.setVisibility(VISIBLE);
                            option0View.setText(bean.getPriceConfig().get(0).getTitle());
                            if (TextUtils.equals(bean.getPriceConfig().get(0).getType(), selectedPriceType)) {
                                priceView.setText(bean.getPriceConfig().get(0).getAmount() + "豆");
                                option0View.setSelected(true);
                            } else {
                                option0View.setSelected(false);
                            }
                            option0View.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    priceTypes.set(position, goodsList.get(position).getPriceConfig().get(0).getType());
                                    recalculateTotal();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } else {
                            option0View.setVisibility(GONE);
                        }
                    }
                } else {
                    // Buying shows every option that exists, up to three, with no type filter.
                    priceOptionsLayout.setVisibility(View.VISIBLE);
                    ownedLabel.setVisibility(GONE);

                    if (bean.getPriceConfig().size() > 2) {
                        option2View.setVisibility(VISIBLE);
                        option2View.setText(bean.getPriceConfig().get(2).getTitle());
                        if (TextUtils.equals(bean.getPriceConfig().get(2).getType(), selectedPriceType)) {
                            priceView.setText(bean.getPriceConfig().get(2).getAmount() + "豆");
                            option2View.setSelected(true);
                        } else {
                            option2View.setSelected(false);
                        }
                        option2View.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                priceTypes.set(position, goodsList.get(position).getPriceConfig().get(2).getType());
                                recalculateTotal();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        option2View.setVisibility(GONE);
                    }

                    if (bean.getPriceConfig().size() > 1) {
                        option1View.setVisibility(VISIBLE);
                        option1View.setText(bean.getPriceConfig().get(1).getTitle());
                        if (TextUtils.equals(bean.getPriceConfig().get(1).getType(), selectedPriceType)) {
                            option1View.setSelected(true);
                            priceView.setText(bean.getPriceConfig().get(1).getAmount() + "豆");
                        } else {
                            option1View.setSelected(false);
                        }

                        option1View.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                priceTypes.set(position, goodsList.get(position).getPriceConfig().get(1).getType());
                                recalculateTotal();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        option1View.setVisibility(GONE);
                    }

                    if (bean.getPriceConfig().size() > 0) {
                        option0View.setVisibility(VISIBLE);
                        option0View.setText(bean.getPriceConfig().get(0).getTitle());
                        if (TextUtils.equals(bean.getPriceConfig().get(0).getType(), selectedPriceType)) {
                            priceView.setText(bean.getPriceConfig().get(0).getAmount() + "豆");
                            option0View.setSelected(true);
                        } else {
                            option0View.setSelected(false);
                        }
                        option0View.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                priceTypes.set(position, goodsList.get(position).getPriceConfig().get(0).getType());
                                recalculateTotal();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        option0View.setVisibility(GONE);
                    }
                }

                // The tick mark reflects selectedFlags as read at the start of this bind.
                checkBox.setSelected(isSelected);
                checkBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the row's ticked state, recomputes totals, reports the item and
                        // its new state to the mall listener, then refreshes every row.
                        boolean selected = !selectedFlags.get(position);
                        selectedFlags.set(position, selected);
                        recalculateTotal();
                        if (mallClickListener != null) {
                            mallClickListener.onGoodsSelectChanged(goodsList.get(position), selected);
                        }
                        if (adapter != null) {

                            adapter.notifyDataSetChanged();
                        }

                    }
                });
            }
        }
    }

}
