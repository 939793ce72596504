/*
 * Three getters read the cached fix of the GPS, network (or a named provider) and passive
 * providers through getLastKnown. requestLocation asks one provider for a single fresh fix and
 * delivers it through a callback. Nothing is kept between calls; each call fetches the
 * LocationManager anew.
 */
package com.partner.app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * 读取系统定位。拿不到位置、没有该 provider 或没有定位权限时都返回 null。
 */
public class LocationHelper {

    public interface LocationCallback {
        void onLocation(Location location);
    }

    // GPS 最后一次位置
    public static Location getPrimaryLocation(Context context) {
        // A cached fix: this does not start GPS, so the value can be old or null.
        return getLastKnown(context, LocationManager.GPS_PROVIDER);
    }

    // provider 为 null 时用网络定位
    public static Location getSecondaryLocation(Context context, String provider) {
        if (provider == null) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        return getLastKnown(context, provider);
    }

    // 被动定位（其他应用请求到的位置）
    public static Location getFallbackLocation(Context context) {
        return getLastKnown(context, LocationManager.PASSIVE_PROVIDER);
    }

    /**
     * 向 provider 请求一次定位，结果交给 callback；失败时交 null。
     * 回调发到当前线程的 Looper，调用线程需要已经 Looper.prepare 并 loop。
     */
    public static void requestLocation(Context context, String provider, final LocationCallback callback) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            // Here, and on the exception path, the callback runs synchronously, before
            // requestLocation returns.
            callback.onLocation(null);
            return;
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A single update fires at most once; if the provider never produces a fix, the
                // callback is never called, since no timeout is set here.
                callback.onLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            manager.requestSingleUpdate(provider, listener, Looper.myLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            callback.onLocation(null);
        }
    }

    private static Location getLastKnown(Context context, String provider) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
