// Stand-in for UpdatePlugin (org.lzh.framework.updatepluginlib, not served): runs one update check
// with the shared UpdateConfig. Written from the app's callers.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import org.lzh.framework.updatepluginlib.base.UpdateStrategy;
import org.lzh.framework.updatepluginlib.model.Update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Fetches the configured url off the main thread, hands the body to the parser and, for a version
 * above the installed one, shows the update prompt on the activity on top.
 */
public final class UpdateBuilder {

    private static final String TAG = "UpdateBuilder";

    private final UpdateConfig config;

    private UpdateBuilder(UpdateConfig config) {
        this.config = config;
    }

    public static UpdateBuilder create() {
        return new UpdateBuilder(UpdateConfig.getConfig());
    }

    public void check() {
        final String url = config.getUrl();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Update update;
                try {
                    update = config.getUpdateParser().parse(fetch(url));
                } catch (Exception e) {
                    Log.w(TAG, "update check failed: " + url, e);
                    return;
                }
                if (update == null) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        prompt(update, config.getUpdateStrategy());
                    }
                });
            }
        }, "update-check").start();
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** Runs on the main thread. */
    private static void prompt(final Update update, UpdateStrategy strategy) {
        final Activity activity = topActivity();
        if (activity == null) {
            Log.w(TAG, "no activity to show the update prompt on");
            return;
        }
        int installed;
        try {
            installed = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (update.getVersionCode() <= installed || !strategy.isShowUpdateDialog(update)) {
            return;
        }
        final boolean forced = update.isForced();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + update.getVersionName())
                .setMessage(update.getUpdateContent())
                .setCancelable(!forced)
                .setPositiveButton("立即更新", null);
        if (!forced) {
            builder.setNegativeButton("以后再说", null);
        }
        final AlertDialog dialog = builder.show();
        // Set after show() so that a forced prompt stays up after the tap.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the positive button only opens the update url with an ACTION_VIEW intent
                // and downloads nothing itself, unlike UpdatePlugin, which downloads the package
                // itself and then starts its install.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getUpdateUrl())));
                if (!forced) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * The activity whose window was added last, i.e. the one on top. Callers give the plugin no
     * Context, so it reads the window manager's list of root views (a hidden field, by reflection).
     */
    private static Activity topActivity() {
        List<?> roots;
        try {
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            Object global = globalClass.getMethod("getInstance").invoke(null);
            Field views = globalClass.getDeclaredField("mViews");
            views.setAccessible(true);
            roots = (List<?>) views.get(global);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "window list not readable", e);
            return null;
        }
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = (View) roots.get(i);
            View content = root.findViewById(android.R.id.content);
            Context context = (content != null ? content : root).getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                return (Activity) context;
            }
        }
        return null;
    }
}
