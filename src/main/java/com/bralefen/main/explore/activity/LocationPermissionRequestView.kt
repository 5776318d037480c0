/*
 * Shows a fixed-height bar that asks for fine location permission when tapped. On a grant it
 * creates a `Map360` locator once, starts locating, and resolves a `CityIconBean` from the stored
 * province and city, falling back to the default city. It saves that city as the automatic
 * selection and hands it to `listener`. On a denial it shows a dialog whose confirm button opens
 * this app's page in system settings. `map360` lives across taps, so its location listener is
 * attached only on the first grant; later grants just call `startLocation` on the same instance.
 */
package com.bralefen.main.explore.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.engine.utils.JSONUtils
import com.bralefen.base.permission.PermissionManager
import com.bralefen.baseui.R
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.env.AppEnvLite
import com.bralefen.location.Location
import com.bralefen.location.Map360
import com.bralefen.main.explore.activity.CityIconManager.CityIconBean
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.LivingLog
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import com.norbelix.mobile.lbs.location.QHLocation

/**
 * `style` 0 and 1 each pick one of two background drawables, and any other value sets no
 * background. With a null context nothing is inflated and no click listener is attached, so the
 * view does nothing when tapped.
 */
class LocationPermissionRequestView(
    context: Context?,
    style: Int
) : LinearLayout(context) {
    /**
     * This is set only in init when the context is non-null; while it is null,
     * `requestLocationPermission` does nothing.
     */
    private var permissionManager: PermissionManager? = null
    /**
     * This is public and filled in on the first grant. If a value is already present, `onSuccess`
     * skips `setLocationListener`, so an instance assigned from outside never gets the city
     * handling below.
     */
    var map360: Map360? = null
    /**
     * The only call in this view passes `fromLocation` as true.
     */
    var listener: Listener? = null

    interface Listener {
        fun onCityResolved(cityIconBean: CityIconBean?, fromLocation: Boolean)
    }

    init {
        if (context != null) {
            LayoutInflater.from(context).inflate(R.layout.view_location_permission_request, this, true)
            if (style == 0) {
                setBackgroundResource(R.drawable.bg_location_request_default)
            } else if (style == 1) {
                setBackgroundResource(R.drawable.bg_location_request_alt)
            }
            // Full parent width and a fixed 40dp height.
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, Resource.dpToPx(40))
            gravity = Gravity.CENTER_VERTICAL
            permissionManager = PermissionManager()
            setOnClickListener { requestLocationPermission() }
        }
    }

    /**
     * The lookup key is the province and city joined with no separator, so province "A" and city
     * "B" give "AB". The result may be null, and the caller then falls back to the default city.
     */
    private fun findCityIconBean(): CityIconBean? {
        val currentyCity = Location.getProvince() + Location.getCity()
        return CityIconManager.getInstance().getCityIconBean(currentyCity)
    }

    private fun requestLocationPermission() {
        val context = context
        if (context != null) {
            permissionManager?.let {
                val callback = object : PermissionManager.PermissionRequstCallBack {
                    override fun onSuccess() {
                        LivingLog.logDebug(
                            "reuqest_location",
                            "LocationPermissionRequestView  申请位置权限成功"
                        )
                        // Only the first grant builds the locator and attaches the listener; later
                        // grants go straight to `startLocation`.
                        if (map360 == null) {
                            map360 = Map360(context)
                            map360?.setLocationListener(object : Map360.Map360LocationListener {
                                // An error takes the same path as a success with a null location,
                                // so a city is still resolved from `Location`'s stored values or
                                // from the default.
                                override fun onLocationError(i: Int) {
                                    LivingLog.logDebug(
                                        "reuqest_location",
                                        "定位失败 onLocationError（）"
                                    )
                                    onReceiveLocation(null)
                                }

                                override fun onReceiveLocation(qHLocation: QHLocation?) {
                                    // The `QHLocation` argument is only logged; the city comes
                                    // from `Location.getProvince()` and `Location.getCity()`.
                                    var cityIconBean = findCityIconBean()
                                    LivingLog.logDebug(
                                        "reuqest_location",
                                        "LocationPermissionRequestView 定位成功 onReceiveLocation qhLocation $qHLocation getGpsCity $cityIconBean"
                                    )
                                    if (cityIconBean == null) {
                                        cityIconBean = CityIconManager.getDefaultCity()
                                    }
                                    // If both the lookup and the default give null, nothing is
                                    // saved and the listener is not called.
                                    if (cityIconBean != null) {
                                        JSONUtils.toJson(cityIconBean.toMap())
                                        // The stored selection key is removed before the new name
                                        // is written, and the choice is marked as automatic, not
                                        // manual.
                                        PreferenceManagerLite.removeKey("select_city_preference_key")
                                        PreferenceManagerLite.setSelectedCityName(cityIconBean.title)
                                        PreferenceManagerLite.setSelectedCityManually(false)
                                        LivingLog.logInfo(
                                            "reuqest_location",
                                            "try call listener:$listener"
                                        )
                                        listener?.onCityResolved(cityIconBean, true)
                                    }
                                }

                                override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

                                }


                            })
                        }
                        // This runs on every grant, including later taps, so locating restarts and
                        // the toast shows each time.
                        map360?.startLocation()
                        ToastUtils.showToast(context, R.string.location_permission_granted_tip)
                    }

                    override fun onFail() {
                        LivingLog.logDebug("reuqest_location", "申请位置权限失败")
                        // Touching outside does not dismiss the dialog. The cancel and `Trigger`
                        // callbacks are empty, so only confirm has an effect.
                        val dialog = CustomDialogNew(context)
                        dialog.setTitleText(null)
                        dialog.setContentText(StringUtilsLite.getString(R.string.location_permission_dialog_message))
                        dialog.setCancelVisible(true)
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.setPositiveText(StringUtilsLite.getString(R.string.dialog_go_to_settings))
                        dialog.setNegativeText(StringUtilsLite.getString(R.string.dialog_cancel))
                        dialog.setDismissListener(object : CustomDialogNew.DismissListener() {
                            override fun onCLickOk() {
                                openAppSettings(context)
                            }

                            override fun Trigger(obj: Any?) {}

                            override fun onClickCancel() {}
                        })
                        dialog.show()
                    }
                }
                it.requestPermission(context, "android.permission.ACCESS_FINE_LOCATION", callback)
            }
        }
    }

    /**
     * Builds a `package:` URI from the app package name, so settings opens this app's details
     * page.
     */
    fun openAppSettings(activity: Context) {
        val intent = Intent()
        // FLAG_ACTIVITY_NEW_TASK is needed when the context passed in is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.fromParts("package", AppEnvLite.getAppPackageName(), null as String?)
        activity.startActivity(intent)
    }
}
