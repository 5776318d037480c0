/*
 * Subclasses supply createView and hook methods, which setup calls in a fixed order; bindData then
 * puts one observer per view on the layout manager's data centre. Observer callbacks may arrive on
 * any thread and are moved to the main thread before any expression is evaluated, and release or
 * onReset take the observer off again. Visibility, the layout bean and the background beans are
 * written to the props as well as the platform view, so a relayout or a getter sees the same
 * values.
 */
package com.bralefen.proom.virtualview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralefen.proom.ProomDataCenter;
import com.bralefen.proom.ProomDataObserver;
import com.bralefen.proom.ProomExpression;
import com.bralefen.proom.ProomLayoutManager;
import com.bralefen.proom.virtualview.bean.ProomDyColorBean;
import com.bralefen.proom.virtualview.bean.ProomDyLayoutBean;
import com.bralefen.proom.virtualview.bean.ProomDyRoundBean;
import com.bralefen.proom.virtualview.props.ProomDyBaseViewProps;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One view of the party room's dynamic (server-described) layout: it makes its platform view from
 * its props, registers under its id with the layout manager, sits in its parent by its layout
 * bean, and binds its data: each data entry ({prop: expression}) is evaluated against the room's
 * data centre, again whenever a key it reads changes, and the value goes to onPropChanged /
 * updateViewValue.
 */
public abstract class ProomBaseView<P extends ProomDyBaseViewProps> {

    /**
     * One main-looper handler shared by every instance; it only carries observer work posted from
     * other threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ProomLayoutManager mLayoutManager;
    private P mProps;
    private View mView;
    private ProomCommonViewGroup<?> mParentGroup;
    private int mViewId;
    /**
     * Set by release and never cleared, so evaluations queued before release do nothing
     * afterwards.
     */
    private boolean mReleased;
    private boolean mBaseViewVisible = true;
    private JSONObject mData;
    /**
     * Keyed by prop in insertion order: rebinding a prop replaces its expression, while props
     * missing from a later data object keep their old ones.
     */
    private final Map<String, ProomExpression> mExpressions = new LinkedHashMap<>();
    /**
     * The data centre being observed, or null; kept so the observer is added once per centre and
     * removed from the right one.
     */
    private ProomDataCenter mObserved;

    private final ProomDataObserver mObserver = new ProomDataObserver() {
        @Override
        public void onKeyChanged(String key) {
            runOnMain(() -> {
                // Loops over a copy, so an evaluation that changes mExpressions cannot throw
                // ConcurrentModificationException.
                for (ProomExpression e : mExpressions.values().toArray(new ProomExpression[0])) {
                    // Only expressions that read the changed key run again; onDataChanged below
                    // reruns all of them.
                    if (e.hasKey(key)) {
                        evaluate(e);
                    }
                }
            });
        }

        @Override
        public void onDataChanged() {
            runOnMain(() -> {
                for (ProomExpression e : mExpressions.values().toArray(new ProomExpression[0])) {
                    evaluate(e);
                }
            });
        }
    };

    public ProomBaseView(ProomLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    private static void runOnMain(Runnable r) {
        // On the main thread the work runs at once, before the caller continues; other threads
        // queue it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    /** Makes the platform view and binds the props; the parent (null for a root) holds this view. */
    public void setup(Context context, P props, ProomCommonViewGroup<?> parent) {
        mProps = props;
        mParentGroup = parent;
        // This generated id goes on the platform view; the props' own id is the name registered
        // with the layout manager.
        mViewId = View.generateViewId();
        mView = createView(context);
        if (mView != null) {
            mView.setId(mViewId);
        }
        // Registration comes before any hook and happens even when createView returned null.
        mLayoutManager.registerView(props.getViewId(), this);
        bindProps(context, props, parent);
        onBind(context, props, parent);
        // Without a bean, no layout params are set and neither layout hook is called.
        ProomDyLayoutBean layoutBean = props.getLayoutBean();
        if (layoutBean != null) {
            applyLayout(layoutBean, parent);
            onBindLayout(layoutBean, parent);
            onLayoutBean(layoutBean, parent);
        }
        applyBackground();
        applyRoundStyle(props);
        applyRoundCorners(props);
        // Goes through setViewVisibility, so the props' value is applied but not written back.
        setViewVisibility(props.getVisibility());
    }

    public void initView(Context context, P props, ProomCommonViewGroup<?> parent) {
        setup(context, props, parent);
    }

    protected abstract View createView(Context context);

    protected void bindProps(Context context, P props, ProomViewGroup<?> parent) {
    }

    protected void onBind(Context context, P props, ProomViewGroup<?> parent) {
    }

    /**
     * Places the view in its parent (a ConstraintLayout): each given edge is held to the parent's
     * edge with its margin, a centred view to both edges; an unset size spans the held edges, or
     * wraps the content.
     */
    protected void applyLayout(ProomDyLayoutBean bean, ProomViewGroup<?> parent) {
        if (mView == null) {
            return;
        }
        // MIN_VALUE marks an edge or size that the bean leaves unset.
        int unset = Integer.MIN_VALUE;
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int parentId = ConstraintLayout.LayoutParams.PARENT_ID;
        boolean l = bean.getLeft() != unset, r = bean.getRight() != unset;
        boolean t = bean.getTop() != unset, b = bean.getBottom() != unset;
        // Example: centreLand with no left or right pins both sides at margin 0, centring the
        // view. With left 20 as well, only the left edge is pinned, at 20, because l is then true.
        if (l || bean.getCenterLand()) {
            lp.leftToLeft = parentId;
            lp.leftMargin = l ? bean.getLeft() : 0;
        }
        if (r || (bean.getCenterLand() && !l)) {
            lp.rightToRight = parentId;
            lp.rightMargin = r ? bean.getRight() : 0;
        }
        if (t || bean.getCenterPort()) {
            lp.topToTop = parentId;
            lp.topMargin = t ? bean.getTop() : 0;
        }
        if (b || (bean.getCenterPort() && !t)) {
            lp.bottomToBottom = parentId;
            lp.bottomMargin = b ? bean.getBottom() : 0;
        }
        if (bean.getWidth() != unset) {
            lp.width = bean.getWidth();
        } else if (!bean.getWidthAuto() && l && r) {
            lp.width = 0;
        }
        if (bean.getHeight() != unset) {
            lp.height = bean.getHeight();
        } else if (!bean.getHeightAuto() && t && b) {
            lp.height = 0;
        }
        // Fresh params replace the old ones whole, so constraints from an earlier bean do not
        // carry over.
        mView.setLayoutParams(lp);
    }

    protected void onBindLayout(ProomDyLayoutBean layoutBean, ProomViewGroup<?> parent) {
    }

    protected void onLayoutBean(ProomDyLayoutBean layoutBean, ProomViewGroup<?> parent) {
    }

    protected void applyRoundStyle(P props) {
    }

    protected void applyRoundCorners(P props) {
    }

    /** Background colour or gradient, with the props' corners and border. */
    private void applyBackground() {
        if (mView == null || mProps == null) {
            return;
        }
        ProomDyColorBean color = mProps.getColorBean();
        // Nothing is set when neither a colour nor a gradient exists, so a round bean alone adds
        // no corners or border.
        if (color == null && mProps.getGradientBean() == null) {
            return;
        }
        GradientDrawable drawable = mProps.getGradientBean() != null
                ? mProps.getGradientBean().toDrawable() : new GradientDrawable();
        // A gradient wins over the flat colour, which only fills a fresh drawable.
        if (mProps.getGradientBean() == null) {
            drawable.setColor(color.getColor());
        }
        ProomDyRoundBean round = mProps.getRoundBean();
        if (round != null) {
            drawable.setCornerRadius(round.getCornerRadius());
            if (round.getBorderColor() != null) {
                // The border width is cast to int, dropping any fraction.
                drawable.setStroke((int) round.getBorderWidth(), round.getBorderColor().getColor());
            }
        }
        mView.setBackground(drawable);
    }

    /** Applies a setter from the layout manager (invokeMethod): layout keys, then the view's props. */
    public void applyJson(ProomRootView rootView, JSONObject pObj) {
        applyLayoutJson(rootView, pObj);
        onApplyProps(rootView, pObj);
    }

    /** The common keys: "layout", "visible", "bgColor" and "round". */
    protected void applyLayoutJson(ProomRootView rootView, JSONObject pObj) {
        if (mProps == null) {
            return;
        }
        JSONObject layout = pObj.optJSONObject("layout");
        if (layout != null) {
            ProomDyLayoutBean bean = new ProomDyLayoutBean(layout);
            mProps.setLayoutBean(bean);
            ProomViewGroup<?> parent = mParentGroup;
            // The root lays itself out through updateLayout rather than parent constraints; both
            // paths then run the same two hooks.
            if (this instanceof ProomRootView) {
                ((ProomRootView) this).updateLayout();
            } else {
                applyLayout(bean, parent);
            }
            onBindLayout(bean, parent);
            onLayoutBean(bean, parent);
        }
        if (pObj.has("bgColor") || pObj.has("round")) {
            // An invalid bgColor or round is skipped, yet the background is still rebuilt from the
            // beans the props already hold.
            if (ProomDyColorBean.isValid(pObj.optJSONObject("bgColor"))) {
                mProps.setColorBean(new ProomDyColorBean(pObj.optJSONObject("bgColor")));
            }
            if (ProomDyRoundBean.isValid(pObj.optJSONObject("round"))) {
                mProps.setRoundBean(new ProomDyRoundBean(pObj.optJSONObject("round")));
            }
            applyBackground();
            applyRoundStyle(mProps);
            applyRoundCorners(mProps);
        }
        if (pObj.has("visible")) {
            // An absent key leaves visibility alone; unlike setup, this path also writes the
            // props' visibility.
            setVisibility(com.bralefen.proom.ProomLayoutUtils.INSTANCE.parseBoolean(pObj.optString("visible"), true)
                    ? View.VISIBLE : View.GONE);
        }
    }

    protected void onApplyProps(ProomRootView rootView, JSONObject pObj) {
    }

    /** The named props, as the layout gives them (invokeMethod's getter). */
    public JSONObject getValues(JSONArray getter) {
        // Null until setup has stored props.
        return mProps == null ? null : mProps.buildProps(getter);
    }

    /** Binds data entries ({prop: expression}); each is evaluated now and when its keys change. */
    public void bindData(JSONObject data) {
        // A null object changes nothing: old expressions and the observer stay.
        if (data == null) {
            return;
        }
        mData = data;
        ProomDataCenter dataCenter = mLayoutManager.getDataCenter();
        // Re-subscribes only when the manager returns a different centre object, so binding again
        // never adds the observer twice.
        if (mObserved != dataCenter) {
            if (mObserved != null) {
                mObserved.removeObserver(mObserver);
            }
            mObserved = dataCenter;
            dataCenter.addObserver(mObserver);
        }
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String prop = keys.next();
            // Each value is taken as a string expression whose keys are parsed once here, then
            // checked by onKeyChanged.
            ProomExpression e = new ProomExpression(prop, data.optString(prop)).parseKeys();
            mExpressions.put(prop, e);
            // Evaluated at once on the calling thread, so the view shows data before any change
            // arrives.
            evaluate(e);
        }
    }

    public void updateData(JSONObject data) {
        bindData(data);
    }

    public void applyData(JSONObject data) {
        bindData(data);
    }

    public void setData(JSONObject data) {
        bindData(data);
    }

    public JSONObject getData() {
        return mData;
    }

    private void evaluate(ProomExpression e) {
        // A released view ignores both direct and queued evaluations.
        if (mReleased) {
            return;
        }
        // Reads the manager's current centre each time, which need not be mObserved, for example
        // after onReset.
        e.evaluate(mLayoutManager.getDataCenter().getRootJson());
        // Both hooks get the same prop and value, onPropChanged first.
        onPropChanged(e.getProperty(), e.getValue());
        updateViewValue(e.getProperty(), e.getValue());
    }

    protected void onPropChanged(String prop, String value) {
    }

    protected void updateViewValue(String prop, String value) {
    }

    public void release() {
        // Marked first, so evaluations already queued on the main thread are skipped.
        mReleased = true;
        stopObserving();
        onRelease();
        // The platform view leaves whatever ViewGroup holds it, then the virtual parent drops this
        // child.
        if (mView != null && mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        if (mParentGroup != null) {
            mParentGroup.removeChild(this);
        }
    }

    protected void onRelease() {
    }

    /** The layout is dropped: data is no longer followed. */
    public void onReset() {
        // Unlike release, the view and its expressions stay, and a later bindData subscribes
        // again.
        stopObserving();
    }

    private void stopObserving() {
        if (mObserved != null) {
            mObserved.removeObserver(mObserver);
            mObserved = null;
        }
    }

    /** The screen's size changed (layout manager's relayout): the layout is converted and applied again, down the tree. */
    public void onRelayout() {
        ProomDyLayoutBean bean = mProps == null ? null : mProps.getLayoutBean();
        // The root is skipped because its layout does not come from parent constraints, but its
        // children are still walked depth first.
        if (bean != null && !(this instanceof ProomRootView)) {
            bean.reCalcLayout();
            applyLayout(bean, mParentGroup);
            onBindLayout(bean, mParentGroup);
            onLayoutBean(bean, mParentGroup);
        }
        if (this instanceof ProomViewGroup) {
            for (ProomBaseView<?> child : ((ProomViewGroup<?>) this).getChildren()) {
                child.onRelayout();
            }
        }
    }

    /** Every view of the layout exists. */
    public void onViewsReady() {
    }

    /** The view came on screen. */
    protected void onShow() {
    }

    public boolean isReleased() {
        return mReleased;
    }

    public ProomLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public P getProps() {
        return mProps;
    }

    public View getView() {
        return mView;
    }

    public View getContentView() {
        return mView;
    }

    public ProomCommonViewGroup<?> getParentGroup() {
        return mParentGroup;
    }

    /** The platform view's id (made when the view is set up). */
    public int getViewId() {
        return mViewId;
    }

    /** Shows or hides the view and keeps the props' visibility in step. */
    public void setVisibility(int visibility) {
        if (mProps != null) {
            mProps.setVisibility(visibility);
        }
        setViewVisibility(visibility);
    }

    public int getVisibility() {
        // GONE when there is no platform view yet.
        return mView == null ? View.GONE : mView.getVisibility();
    }

    public void setViewVisibility(int visibility) {
        if (mView == null) {
            return;
        }
        // onShow fires only on a change to VISIBLE from INVISIBLE or GONE, never on repeated
        // VISIBLE calls.
        boolean shown = mView.getVisibility() != View.VISIBLE && visibility == View.VISIBLE;
        mView.setVisibility(visibility);
        if (shown) {
            onShow();
        }
    }

    public boolean isViewVisible() {
        return mView != null && mView.getVisibility() == View.VISIBLE;
    }

    /** The background under a seat's content (the selected seat's background). */
    public boolean isBaseViewVisible() {
        return mBaseViewVisible;
    }

    public void setBaseViewVisible(boolean visible) {
        mBaseViewVisible = visible;
    }
}
