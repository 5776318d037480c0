/*
 * A cart screen that lists goods, lets the user choose a price option for each item and tick it in
 * or out, keeps a running count and bean total, and then submits the selection as either a
 * purchase or a gift. When setGoodsList is given an empty or null authorId the view is in buy
 * mode; otherwise it is in give mode, and items the recipient already owns are shown as owned and
 * cost nothing. The outer view owns three parallel lists (goods, priceTypes, selected) that the
 * inner adapter reads and changes in place. A submit copies the ticked items into selectedGoods
 * and selectedUnits, serialises a request with Gson and posts it. The response callback then reads
 * those copies to show a success dialog and, after a purchase, to record the bought units.
 */
package com.bralefen.virtualimage.view;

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
import com.bralefen.base.BaseApplication;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DcsnManager;
import com.bralefen.utils.ToastUtils;
import com.bralefen.virtualimage.info.VirtualBuyNewGoodsRequestInfo;
import com.bralefen.virtualimage.info.VirtualGiveNewGoodsRequestInfo;
import com.bralefen.virtualimage.info.VirtualGoodsInfo;
import com.bralefen.virtualimage.listener.IVirtualMallOnClickListener;
import com.bralefen.virtualimage.manager.VirtualConfig;
import com.bralefen.virtualimage.manager.VirtualGoodsListManager;
import com.bralefen.virtualimage.manager.VirtualMineListManager;
import com.bralefen.virtualimage.request.VirtualCartBuyPostJsonRequest;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles clicks only for the buy/give button; the item rows get their own listeners inside the
 * adapter's view holder.
 */
public class VirtualShoppingCartView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = VirtualShoppingCartView.class.getSimpleName();
    private RecyclerView recyclerView;
    private CartRecyclerViewAdapter adapter;

    private TextView countText;
    private TextView priceText;
    private TextView buyButton;

    private Context context;
    /**
     * goods, priceTypes and selected are kept index-aligned: entry i of each describes the same
     * cart row. setGoodsList rebuilds all three together, and the holder's listeners change
     * priceTypes and selected by position.
     */
    private List<VirtualGoodsInfo> goods = new ArrayList<>();
    private List<String> priceTypes = new ArrayList<>();
    private List<Boolean> selected = new ArrayList<>();
    /**
     * Copies of the ticked goods and their units, taken at submit time. The response callbacks and
     * the purchase dialog read these copies instead of the live lists.
     */
    private List<VirtualGoodsInfo> selectedGoods = new ArrayList<>();
    private List<String> selectedUnits = new ArrayList<>();
    private IVirtualMallOnClickListener listener = null;
    /**
     * An empty or null authorId means buy mode, and any other value means give mode. setGoodsList
     * sets giveMode from it, and onClick checks it again.
     */
    private String authorId = null;
    private String gender = null;
    private boolean giveMode = false;

    /**
     * Bean total of the ticked items under their chosen price types. setGoodsList sets it and
     * updateSummary recomputes it; it is sent as the request amount.
     */
    private int totalPrice = 0;

    /**
     * Success dialogs are created lazily and reused until dismissed; each dismiss listener clears
     * its field.
     */
    private VirtualCustomDialog purchaseDialog = null;
    private VirtualGiveSuccessDialog giveDialog = null;

    public VirtualShoppingCartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualShoppingCartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        // Inflating with this as root attaches the layout to the view, so the findViewById calls
        // below can find the child views.
        RelativeLayout.inflate(context, R.layout.aq9, this);
        recyclerView = findViewById(R.id.d1i);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CartRecyclerViewAdapter(context);
        recyclerView.setAdapter(adapter);

        countText = findViewById(R.id.drs);
        priceText = findViewById(R.id.drr);
        buyButton = findViewById(R.id.pm);
        buyButton.setOnClickListener(this);
    }

    /**
     * Shows the gift-success dialog, creating it on first use. The dialog cannot be closed by
     * touching outside or by the back key, so the user must press one of its two buttons.
     */
    private void showGiveSuccess() {
        if (this.giveDialog == null) {
            this.giveDialog = new VirtualGiveSuccessDialog(this.context);
            this.giveDialog.setCanceledOnTouchOutside(false);
            this.giveDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the back key, so the dialog stays open; other keys
                    // fall through to default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
        this.giveDialog.show();
        // The dismiss listener is set again on every call, after show(), so the callbacks always
        // refer to the current dialog instance.
        this.giveDialog.setDismissListener(new VirtualGiveSuccessDialog.DismissListener() {
            @Override
            public void onDismiss(Object value) {
                // Clearing the field makes the next successful gift build a fresh dialog, not
                // reuse a dismissed one.
                giveDialog = null;
            }

            @Override
            public void onLeftClick() {
                // The left button is logged with action "0" and the right button with "1", under
                // the same event name.
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "GivePopupBtn_Click", "action", "0");

                if (listener != null) {
                    listener.onGiveSuccessPositive();
                }

                if (giveDialog != null) {
                    giveDialog.dismiss();
                }
            }

            @Override
            public void onRightClick() {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "GivePopupBtn_Click", "action", "1");

                if (listener != null) {
                    listener.onGiveSuccessNegative();
                }

                if (giveDialog != null) {
                    giveDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows the purchase-success dialog with the goods copied by the last submitBuy. Like the gift
     * dialog, it is modal: outside touches and the back key are ignored.
     */
    private void showPurchaseSuccess() {
        if (this.purchaseDialog == null) {
            this.purchaseDialog = new VirtualCustomDialog(this.context);
            this.purchaseDialog.setTitleText("购买成功");
            this.purchaseDialog.setCanceledOnTouchOutside(false);
            this.purchaseDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
        // showGoods runs before show(), so the dialog has the bought items when it first appears.
        this.purchaseDialog.showGoods(this.selectedGoods);
        this.purchaseDialog.show();
        this.purchaseDialog.setDismissListener(new VirtualCustomDialog.DismissListener() {
            @Override
            public void onDismiss(Object value) {
                purchaseDialog = null;
            }

            @Override
            public void onLeftClick() {
                // Only the left button does anything here: it logs the event, notifies the
                // listener and dismisses; the right-button callback is empty.
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "PurchasePopup_DetermineBtn_Click");

                if (listener != null) {
                    listener.onPurchaseSuccessConfirm();
                }

                if (purchaseDialog != null) {
                    purchaseDialog.dismiss();
                }
            }

            @Override
            public void onRightClick() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The mode is decided again from authorId at click time. Buying goes straight to
        // submitBuy. Giving first requires a positive total; otherwise a toast says the selected
        // goods must total more than 0 beans before they can be given.
        if (v.getId() == R.id.pm) {
            if (TextUtils.isEmpty(this.authorId)) {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "ShoppingCarPage_PurchaseBtn_Click");
                // VirtualConfig.isPayWithCoin() becomes the useBeans flag, which picks the deduct
                // type in the request.
                submitBuy(VirtualConfig.isPayWithCoin());
            } else {
                if (this.totalPrice > 0) {
                    submitGive(VirtualConfig.isPayWithCoin());
                } else {
                    ToastUtils.showToast(getContext(), "选中商品总价大于0豆才可赠送哦");
                }
            }
        }
    }

    /**
     * Builds the purchase request from the ticked rows and hands its JSON to postBuy. If no row is
     * ticked it returns without a request.
     */
    private void submitBuy(boolean useBeans) {
        VirtualBuyNewGoodsRequestInfo requestInfo = new VirtualBuyNewGoodsRequestInfo();
        List<VirtualBuyNewGoodsRequestInfo.GoodsBean> list = new ArrayList<>();
        // The copies are cleared first, so after this call they hold exactly the rows ticked now.
        // postBuy's callback depends on that.
        this.selectedGoods.clear();
        this.selectedUnits.clear();

        for (int i = 0; i < this.selected.size(); i++) {
            if (this.selected.get(i)) {
                VirtualBuyNewGoodsRequestInfo.GoodsBean goodBean = new VirtualBuyNewGoodsRequestInfo.GoodsBean();
                // Goods ids must be numeric strings: Integer.parseInt throws NumberFormatException
                // otherwise, and that exception leaves this method.
                goodBean.setGoodsId(Integer.parseInt(this.goods.get(i).getGoodsId()));
                goodBean.setPriceType(this.priceTypes.get(i));
                list.add(goodBean);

                this.selectedGoods.add(this.goods.get(i));
                this.selectedUnits.add(this.goods.get(i).getUnit());
            }
        }

        // If no row is ticked, no request is sent. The copies are still left empty.
        if (list.size() == 0) {
            return;
        }

        requestInfo.setGoods(list);
        String dcsn = DcsnManager.build("e", "image", "goods");
        requestInfo.setDcsn(dcsn);
        // useBeans true sends deduct type 1; false sends 2.
        if (useBeans) {
            requestInfo.setDeductType(1);
        } else {
            requestInfo.setDeductType(2);
        }
        // The amount is whatever totalPrice last held, from setGoodsList or the latest
        // updateSummary. It is not recomputed here.
        requestInfo.setAmount(this.totalPrice);

        Gson gson = new Gson();
        String param = gson.toJson(requestInfo);
        postBuy(param);
    }

    /**
     * Posts the purchase JSON to the cart-buy URL and turns the JSON reply into dialog, mine-list
     * and listener callbacks. It can be called directly with a ready-made body, but the success
     * path reads selectedUnits and selectedGoods, which only submitBuy fills.
     */
    public void postBuy(String param) {
        if (this.listener != null) {
            // onWearToggle runs before the URL check, so the listener hears it even when no
            // request is sent because the URL is empty.
            listener.onWearToggle(this.giveMode);
        }
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(final JSONObject json) {
                try {
                    // There are three outcomes. With errno 0 and data.success true, it shows the
                    // dialog, records units and reports success. With errno 0 and success false or
                    // missing, it reports failure with errno 0 and the server errmsg. With a
                    // nonzero errno, it reports that errno. A null json or a parse exception falls
                    // through to the toast at the end.
                    if (json != null && json.optInt("errno") == 0) {
                        String data = json.optString("data");
                        if (data != null) {
                            // data arrives as a string and is parsed again as a JSON object. A
                            // malformed string throws JSONException, which the catch below handles
                            // by falling through to the toast.
                            JSONObject dataObj = new JSONObject(data);
                            if (dataObj.has("success") && dataObj.getBoolean("success")) {
                                showPurchaseSuccess();
                                // Each bought unit is added to the mine-list manager in the order
                                // it was ticked.
                                for (int i = 0; i < selectedUnits.size(); i++) {
                                    VirtualMineListManager.getInstance().addUnit(selectedUnits.get(i));
                                }
                                if (VirtualShoppingCartView.this.listener != null) {
                                    VirtualShoppingCartView.this.listener.onPurchaseSuccess(giveMode);
                                }
                                return;
                            }
                            // A successful HTTP reply whose data does not report success is sent
                            // to the listener as a failure with errno 0, so the listener cannot
                            // tell it apart from other failures by errno alone.
                            onFailure(null, 0, json.optString("errmsg"), null);
                            return;
                        }
                    } else if (json != null) {
                        // This branch returns after reporting a nonzero errno, so it does not also
                        // show the parse-failure toast.
                        onFailure(null, json.optInt("errno"), json.optString("errmsg"), null);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The toast says the purchase result data could not be parsed. It is shown only
                // when json is null or an exception was caught, because every other path returns
                // first.
                ToastUtils.showToastWithOption(BaseApplication.getContext(), "购买结果数据解析失败", true);
            }

            @Override
            public void onFailure(HttpError error, final int errno, final String errmsg, final JSONObject json) {
                if (VirtualShoppingCartView.this.listener != null) {
                    VirtualShoppingCartView.this.listener.onPurchaseResult(giveMode, errno, errmsg);
                }
            }
        };
        String url = HttpConstant.VirtualImage.cartBuyUrl;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Makes sure the URL can take more parameters. For example, "path/buy" becomes
        // "path/buy?", and "path/buy?x=1" becomes "path/buy?x=1&". A URL already ending in "?" or
        // "&" is left as it is.
        if (!url.contains("?")) {
            url = url + "?";
        }
        if (!(url.endsWith("&") || url.endsWith("?"))) {
            url = url + "&";
        }
        String header = HttpUtils.getCommonParams();
        // A leading "?" is stripped from the common params so that the URL does not get a second
        // "?" when they are appended.
        if (header.indexOf("?") == 0) {
            header = header.substring(1);
        }
        url = url + header;
        // The request is queued on HttpClient, and the listener above receives its result
        // asynchronously.
        HttpClient.addRequest(new VirtualCartBuyPostJsonRequest<>(url, param, listener));
    }

    /**
     * Builds the gift request in the same way as submitBuy. It also carries the recipient's
     * authorId and, when known, gender. The JSON goes to postGive.
     */
    public void submitGive(boolean useBeans) {
        VirtualGiveNewGoodsRequestInfo requestInfo = new VirtualGiveNewGoodsRequestInfo();
        List<VirtualGiveNewGoodsRequestInfo.GoodsBean> list = new ArrayList<>();
        this.selectedGoods.clear();
        this.selectedUnits.clear();

        for (int i = 0; i < this.selected.size(); i++) {
            if (this.selected.get(i)) {
                VirtualGiveNewGoodsRequestInfo.GoodsBean goodBean = new VirtualGiveNewGoodsRequestInfo.GoodsBean();
                goodBean.setGoodsId(Integer.parseInt(this.goods.get(i).getGoodsId()));
                goodBean.setPriceType(this.priceTypes.get(i));
                list.add(goodBean);

                this.selectedGoods.add(this.goods.get(i));
                this.selectedUnits.add(this.goods.get(i).getUnit());
            }
        }

        if (list.size() == 0) {
            return;
        }

        requestInfo.setAuthorId(this.authorId);
        // An empty gender does not stop the gift. The request is sent without a gender, and the
        // problem is only logged.
        if (!TextUtils.isEmpty(this.gender)) {
            requestInfo.setAuthorGender(this.gender);
        } else {
            Log.e(TAG, "doGive error: gender == null");
        }

        requestInfo.setGoods(list);
        String dcsn = DcsnManager.build("e", "image", "goods");
        requestInfo.setDcsn(dcsn);
        if (useBeans) {
            requestInfo.setDeductType(1);
        } else {
            requestInfo.setDeductType(2);
        }
        // totalPrice leaves out items the recipient owns, because both setGoodsList and
        // updateSummary skip them in give mode.
        requestInfo.setAmount(this.totalPrice);

        Gson gson = new Gson();
        String param = gson.toJson(requestInfo);
        postGive(param);
    }

    /**
     * Posts the gift JSON to the cart-give URL. The reply is handled as in postBuy, except that
     * success shows the gift dialog and records no units in the mine list.
     */
    public void postGive(String param) {
        if (this.listener != null) {
            listener.onWearToggle(giveMode);
        }
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(final JSONObject json) {
                try {
                    if (json != null && json.optInt("errno") == 0) {
                        String data = json.optString("data");
                        if (data != null) {
                            JSONObject dataObj = new JSONObject(data);
                            if (dataObj.has("success") && dataObj.getBoolean("success")) {
                                showGiveSuccess();
                                if (VirtualShoppingCartView.this.listener != null) {
                                    // The gift path uses the same success callback as purchases;
                                    // only the giveMode argument tells them apart.
                                    VirtualShoppingCartView.this.listener.onPurchaseSuccess(giveMode);
                                }
                                return;
                            }
                            onFailure(null, 0, json.optString("errmsg"), null);
                            return;
                        }
                    } else if (json != null) {
                        onFailure(null, json.optInt("errno"), json.optString("errmsg"), null);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ToastUtils.showToastWithOption(BaseApplication.getContext(), "购买结果数据解析失败", true);
            }

            @Override
            public void onFailure(HttpError error, final int errno, final String errmsg, final JSONObject json) {
                if (VirtualShoppingCartView.this.listener != null) {
                    VirtualShoppingCartView.this.listener.onPurchaseResult(giveMode, errno, errmsg);
                }
            }
        };
        // The URL is built in the same steps as in postBuy. The request class is also the same,
        // VirtualCartBuyPostJsonRequest; only the base URL differs.
        String url = HttpConstant.VirtualImage.cartGiveUrl;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.contains("?")) {
            url = url + "?";
        }
        if (!(url.endsWith("&") || url.endsWith("?"))) {
            url = url + "&";
        }
        String header = HttpUtils.getCommonParams();
        if (header.indexOf("?") == 0) {
            header = header.substring(1);
        }
        url = url + header;
        HttpClient.addRequest(new VirtualCartBuyPostJsonRequest<>(url, param, listener));
    }

    /**
     * Sets the cart contents and the mode. Every item starts ticked, with its first price option
     * chosen, and each unit is reported once. Call it before any submit, because it fills the
     * parallel lists that the submit methods read.
     */
    public void setGoodsList(List<VirtualGoodsInfo> list, String authorId, String gender) {
        this.authorId = authorId;
        this.gender = gender;

        // The button label and giveMode follow authorId: an empty value gives the "purchase" label
        // and buy mode; any other value gives the "give" label and give mode.
        if (TextUtils.isEmpty(this.authorId)) {
            this.buyButton.setText("购买");
            this.giveMode = false;
        } else {
            this.buyButton.setText("赠送");
            this.giveMode = true;
        }

        // A null list changes only the mode and button label. The previous goods, selections and
        // total stay, and the adapter still refreshes.
        if (list != null) {
            this.goods.clear();
            this.goods.addAll(list);
            this.priceTypes.clear();
            this.selected.clear();
            int price = 0;
            for (int i = 0; i < this.goods.size(); i++) {
                // Each item must have at least one price config, because get(0) throws
                // IndexOutOfBoundsException on an empty list.
                this.priceTypes.add(this.goods.get(i).getPriceConfig().get(0).getType());
                this.selected.add(true);
                // An item counts toward the starting total unless the view is in give mode and the
                // recipient already has it. For example, in give mode with first-option prices 10
                // and 30, where the recipient owns the second item, the total is 10, and the price
                // text reads "10豆".
                if (!this.giveMode || !this.goods.get(i).isAnchorHas()) {
                    price += this.goods.get(i).getPriceConfig().get(0).getAmount();
                }

                // Each unit put in the cart is reported as a cart event (not a save) when the cart
                // is loaded.
                VirtualGoodsListManager.getInstance().reportCommodityEvent(this.goods.get(i).getUnit(), false);
            }
            this.totalPrice = price;
            // The count label uses list.size(), which equals the ticked count here because every
            // row starts ticked.
            this.countText.setText(list.size() + "个道具");
            this.priceText.setText(price + "豆");
            if (list.size() > 0) {
                this.buyButton.setEnabled(true);
            } else {
                this.buyButton.setEnabled(false);
            }
        }
        // Rows are rebound after every call, including a null-list call, so row layouts follow a
        // mode change.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    public void setOnMallClickListener(IVirtualMallOnClickListener listener) {
        this.listener = listener;
    }

    /**
     * An inner adapter with no data of its own. It reads and writes the outer view's goods,
     * priceTypes and selected lists, so a change made through the holder appears in the outer
     * totals and submits.
     */
    private class CartRecyclerViewAdapter extends RecyclerView.Adapter<CartRecyclerViewAdapter.CartViewHolder> {
        private Context context;

        public CartRecyclerViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Item count follows goods, which is also how many entries priceTypes and selected
            // must hold for bind to index them.
            return goods != null ? goods.size() : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull CartViewHolder holder, int position) {
            // The bounds check skips binding for a position past the end of goods, leaving that
            // holder as it was.
            if (goods != null && goods.size() > position) {
                holder.bind(goods.get(position), position);
            }
        }

        @NonNull
        @Override
        public CartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row is inflated with no parent, so no parent layout parameters are applied to
            // it.
            View view = View.inflate(context, R.layout.aq8, null);
            return new CartViewHolder(view);
        }

        public class CartViewHolder extends RecyclerView.ViewHolder {
            private View itemRoot;
            private VirtualSmallIconView icon;
            private TextView nameText;
            private TextView priceText;
            private ImageView checkBox;
            private TextView option0Text;
            private TextView option1Text;
            private TextView option2Text;
            private LinearLayout optionsLayout;
            private TextView ownedText;

            public CartViewHolder(View itemView) {
                super(itemView);
                this.itemRoot = itemView;
                icon = itemView.findViewById(R.id.b6g);
                nameText = itemView.findViewById(R.id.drq);
                priceText = itemView.findViewById(R.id.dsx);
                checkBox = itemView.findViewById(R.id.b7e);
                option0Text = itemView.findViewById(R.id.dsu);
                option1Text = itemView.findViewById(R.id.dsw);
                option2Text = itemView.findViewById(R.id.dsv);
                optionsLayout = itemView.findViewById(R.id.bsi);
                this.ownedText = itemView.findViewById(R.id.dre);
            }

            /**
             * Recomputes the count, total and button state from the live lists. The row listeners
             * call it after any option or tick change. Each ticked row adds the amount of every
             * price config whose type equals its chosen type. For example, two ticked rows with
             * chosen amounts 10 and 25 give "2个道具" and "35豆". In give mode, rows the recipient
             * owns are counted but add 0.
             */
            private void updateSummary() {
                int count = 0;
                int price = 0;
                for (int i = 0; i < selected.size(); i++) {
                    if (selected.get(i)) {
                        count++;
                        String priceType = priceTypes.get(i);
                        for (int j = 0; j < goods.get(i).getPriceConfig().size(); j++) {
                            // The check runs for every config, so if two configs of one item share
                            // a type, both amounts are added.
                            if ((!giveMode || !goods.get(i).isAnchorHas())
                                    && TextUtils.equals(priceType, goods.get(i).getPriceConfig().get(j).getType())) {
                                price += goods.get(i).getPriceConfig().get(j).getAmount();
                            }
                        }
                    }
                }
                totalPrice = price;
                countText.setText(count + "个道具");
                VirtualShoppingCartView.this.priceText.setText(price + "豆");
                // With nothing ticked the button is disabled, so onClick cannot run for an empty
                // cart.
                if (count > 0) {
                    buyButton.setEnabled(true);
                } else {
                    buyButton.setEnabled(false);
                }
            }

            /**
             * Fills one row and sets its listeners. The position is captured for the listeners, so
             * each change is followed by notifyDataSetChanged, which rebinds the rows and sets new
             * listeners.
             */
            public void bind(final VirtualGoodsInfo info, final int position) {
                // The row root is tagged with its position; nothing shown here reads the tag.
                this.itemRoot.setTag(position);
                nameText.setText(info.getGoodsName());
                icon.setIconWithBorder(info.getIcon(), info.getBorder());
                String priceType = priceTypes.get(position);
                boolean isSelected = selected.get(position);
                if (giveMode) {
                    // In give mode, an item the recipient already owns hides its price options and
                    // shows the owned label with a 0 price. Its tick box still works.
                    if (info.isAnchorHas()) {
                        this.optionsLayout.setVisibility(GONE);
                        this.ownedText.setVisibility(VISIBLE);
                        priceText.setText("0豆");
                    } else {
                        this.optionsLayout.setVisibility(VISIBLE);
                        this.ownedText.setVisibility(GONE);
                        // When permanent giving is not enabled, options at index 1 or 2 whose type
                        // is "permanent" are hidden. Option 0 is always shown if present.
                        boolean canAddPermanent = PreferenceManager.isPermanentGiveEnabled();
                        if (info.getPriceConfig().size() > 2 && (
                                canAddPermanent
                                        || !TextUtils.equals(info.getPriceConfig().get(2).getType(), "permanent"))) {
                            this.option2Text.setVisibility(VISIBLE);
                            this.option2Text.setText(info.getPriceConfig().get(2).getTitle());
                            // Options are checked in the order 2, 1, 0, and each match writes the
                            // price text. So if several configs share the chosen type, option 0's
                            // amount is what shows.
                            if (TextUtils.equals(info.getPriceConfig().get(2).getType(), priceType)) {
                                priceText.setText(info.getPriceConfig().get(2).getAmount() + "豆");
                                option2Text.setSelected(true);
                            } else {
                                option2Text.setSelected(false);
                            }
                            option2Text.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Choosing an option stores its type as the row's price type,
                                    // then recomputes the total and rebinds so that the selected
                                    // highlight moves.
                                    priceTypes.set(position, goods.get(position).getPriceConfig().get(2).getType());
                                    updateSummary();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } else {
                            this.option2Text.setVisibility(GONE);
                        }

                        if (info.getPriceConfig().size() > 1 && (
                                canAddPermanent
                                        || !TextUtils.equals(info.getPriceConfig().get(1).getType(), "permanent"))) {
                            this.option1Text.setVisibility(VISIBLE);
                            this.option1Text.setText(info.getPriceConfig().get(1).getTitle());
                            if (TextUtils.equals(info.getPriceConfig().get(1).getType(), priceType)) {
                                this.option1Text.setSelected(true);
                                priceText.setText(info.getPriceConfig().get(1).getAmount() + "豆");
                            } else {
                                option1Text.setSelected(false);
                            }
                            this.option1Text.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    priceTypes.set(position, goods.get(position).getPriceConfig().get(1).getType());
                                    updateSummary();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } else {
                            this.option1Text.setVisibility(GONE);
                        }

                        if (info.getPriceConfig().size() > 0) {
                            this.option0Text.setVisibility(VISIBLE);
                            this.option0Text.setText(info.getPriceConfig().get(0).getTitle());
                            if (TextUtils.equals(info.getPriceConfig().get(0).getType(), priceType)) {
                                priceText.setText(info.getPriceConfig().get(0).getAmount() + "豆");
                                option0Text.setSelected(true);
                            } else {
                                option0Text.setSelected(false);
                            }
                            this.option0Text.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    priceTypes.set(position, goods.get(position).getPriceConfig().get(0).getType());
                                    updateSummary();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } else {
                            this.option0Text.setVisibility(GONE);
                        }
                    }
                } else {
                    // In buy mode every item shows its options with no ownership or permanent
                    // check, up to the first three price configs.
                    this.optionsLayout.setVisibility(VISIBLE);
                    this.ownedText.setVisibility(GONE);
                    if (info.getPriceConfig().size() > 2) {
                        this.option2Text.setVisibility(VISIBLE);
                        this.option2Text.setText(info.getPriceConfig().get(2).getTitle());
                        if (TextUtils.equals(info.getPriceConfig().get(2).getType(), priceType)) {
                            priceText.setText(info.getPriceConfig().get(2).getAmount() + "豆");
                            option2Text.setSelected(true);
                        } else {
                            option2Text.setSelected(false);
                        }
                        option2Text.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                priceTypes.set(position, goods.get(position).getPriceConfig().get(2).getType());
                                updateSummary();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        this.option2Text.setVisibility(GONE);
                    }

                    if (info.getPriceConfig().size() > 1) {
                        this.option1Text.setVisibility(VISIBLE);
                        this.option1Text.setText(info.getPriceConfig().get(1).getTitle());
                        if (TextUtils.equals(info.getPriceConfig().get(1).getType(), priceType)) {
                            this.option1Text.setSelected(true);
                            priceText.setText(info.getPriceConfig().get(1).getAmount() + "豆");
                        } else {
                            option1Text.setSelected(false);
                        }
                        this.option1Text.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                priceTypes.set(position, goods.get(position).getPriceConfig().get(1).getType());
                                updateSummary();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        this.option1Text.setVisibility(GONE);
                    }

                    if (info.getPriceConfig().size() > 0) {
                        this.option0Text.setVisibility(VISIBLE);
                        this.option0Text.setText(info.getPriceConfig().get(0).getTitle());
                        if (TextUtils.equals(info.getPriceConfig().get(0).getType(), priceType)) {
                            priceText.setText(info.getPriceConfig().get(0).getAmount() + "豆");
                            option0Text.setSelected(true);
                        } else {
                            option0Text.setSelected(false);
                        }
                        this.option0Text.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                priceTypes.set(position, goods.get(position).getPriceConfig().get(0).getType());
                                updateSummary();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        this.option0Text.setVisibility(GONE);
                    }
                }

                // The tick box starts from the selected value read at the top of bind. Its
                // listener reads the list again when clicked, so it uses the current value instead
                // of the one seen at bind time.
                this.checkBox.setSelected(isSelected);
                this.checkBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isSelected = selected.get(position);
                        // It flips the tick, recomputes the totals, tells the listener the row's
                        // new state, and then rebinds the rows.
                        selected.set(position, !isSelected);
                        updateSummary();
                        if (listener != null) {
                            listener.onGoodsClick(goods.get(position), !isSelected);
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
