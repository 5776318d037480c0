/*
 * Fetches one user's profile with a single request through ConcurrentDataLoader and reports the
 * result to a LoadPersonalHeaderDataListener. load builds the request for the current userId and
 * hands it over with a WeakCallBack. The WeakCallBack forwards the completed results to
 * onDataLoaded only while both this object and the loader are still reachable. onDataLoaded calls
 * onHeaderLoaded with the AuchorBean in slot 0. It calls onHeaderLoadFailed when request 0 failed,
 * when the array is empty, or when slot 0 holds something else. setUserId only affects the next
 * load call.
 */
package com.bralefen.profile.loader;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.ConcurrentFailedResult;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PersonalHeaderDataLoader {
    private LoadPersonalHeaderDataListener listener;
    private String userId;


    public PersonalHeaderDataLoader(String userId, LoadPersonalHeaderDataListener listener) {
        this.userId = userId;
        this.listener = listener;
    }

    /**
     * Posts the uid to the user-info endpoint, with with_living=1 in the query, and parses the
     * reply into an AuchorBean; String.valueOf turns a null userId into the text "null" instead of
     * throwing.
     */
    private ModelAdapterRequest<AuchorBean> buildProfileRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(userId));
        ModelAdapterRequest<AuchorBean> request = new ModelAdapterRequest<>(1, HttpConstant.Login.USER_INFO + "?with_living=1");
        request.setParser(new AuchorBeanParser());
        request.setPostParameters(params);
        return request;
    }

    /**
     * Looks only at the failure of request 0 and toasts only for errno 1103, which uses the
     * helper's message built from errno and server text, or 1105, which uses the fixed
     * R.string.cnc text; any other errno, or no recorded failure, shows nothing.
     */
    private void showErrorToast(ConcurrentDataLoader loader) {
        int i = 0;
        ConcurrentFailedResult failedResult = loader.getFailedResult(i);
        if (failedResult != null) {
            String msgToToast = UserNetHelper.getErrorMessage(failedResult.errno, failedResult.msg);

            if (failedResult.errno == 1103 || failedResult.errno == 1105) {
                String msg = failedResult.errno == 1105 ? StringUtils.getString(R.string.cnc) : msgToToast;
                ToastUtils.showToast(BaseApplication.getContext(), msg);
            }
        }
    }

    private void onDataLoaded(Object[] data, ConcurrentDataLoader loader) {
        if (listener == null) {
            return;
        }
        // A recorded failure for request 0 ends the load as failed before the data array is looked
        // at.
        ConcurrentFailedResult failed = loader.getFailedResult(0);
        if (failed != null) {
            int errorType = failed.errno;
            String msgToToast = UserNetHelper.getErrorMessage(errorType, failed.msg);

            if (failed.errno == 1103 || failed.errno == 1105) {
                String msg = failed.errno == 1105 ? StringUtils.getString(R.string.cnc) : msgToToast;
                ToastUtils.showToast(BaseApplication.getContext(), msg);
            }
            if (listener != null) {
                listener.onHeaderLoadFailed();
            }
            return;
        }

        if (data == null || ConcurrentDataLoader.isEmpty(data)) {
            if (loader != null) {
                showErrorToast(loader);
            }
            if (listener != null) {
                listener.onHeaderLoadFailed();
            }
        } else {
            int index = 0;
            Object object = null;
            // Success needs slot 0 to be an AuchorBean; instanceof also rejects a null entry,
            // which then takes the failure branch.
            if (data.length > index && data[index] instanceof AuchorBean) {
                object = data[index];
                AuchorBean anchor = (AuchorBean) object;
                if (listener != null) {
                    listener.onHeaderLoaded(anchor);
                }
            } else {
                if (loader != null) {
                    showErrorToast(loader);
                }
                if (listener != null) {
                    listener.onHeaderLoadFailed();
                }
            }
        }
    }


    public void load() {
        ModelAdapterRequest[] requests = new ModelAdapterRequest[]{
                buildProfileRequest(),
        };
        Class[] types = new Class[]{
                AuchorBean.class,
                };
        ConcurrentDataLoader loader = new ConcurrentDataLoader();
        loader.load(requests, types, new WeakCallBack(this, loader));
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }


    /**
     * Static so it holds no strong reference to the outer instance; the weak references let the
     * presenter and the data loader be garbage-collected while the request is pending.
     */
    public static class WeakCallBack implements ConcurrentDataLoader.Callbacks {
        private WeakReference<PersonalHeaderDataLoader> presenterRef = null;
        private WeakReference<ConcurrentDataLoader> loaderRef = null;

        public WeakCallBack(PersonalHeaderDataLoader presenter, ConcurrentDataLoader loader) {
            presenterRef = new WeakReference<>(presenter);
            loaderRef = new WeakReference<>(loader);
        }

        @Override
        public void onComplete(Object[] components) {
            // When either referent has been collected the result is dropped and no listener method
            // is called.
            if (presenterRef == null || presenterRef.get() == null) {
                return;
            }
            if (loaderRef == null || loaderRef.get() == null) {
                return;
            }
            presenterRef.get().onDataLoaded(components, loaderRef.get());
        }
    }


    public interface LoadPersonalHeaderDataListener {
        void onHeaderLoaded(AuchorBean bean);

        void onHeaderLoadFailed();
    }
}
