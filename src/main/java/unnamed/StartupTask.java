/*
 * Runs one of several startup steps chosen by taskId. Step 1, built by the profile-installer
 * constructor, posts step 2 to the main looper after 5000 to 5999 ms. Step 2 runs step 3 on a
 * single background thread. Every id other than 0, 1 and 2 calls ShapeTransform.apply with a new
 * ProfileInstallOp. Step 0 syncs app locales on API 33 and up. Every exit from step 0 then sets
 * ClientManager.localeSyncChecked.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class StartupTask implements Runnable {
    public final int taskId;
    public final Context context;

    /**
     * The initializer argument is not stored. This constructor always creates step 1.
     */
    public StartupTask(ProfileInstallerInitializer initializer, Context context) {
        this.taskId = 1;
        this.context = context;
    }

    public StartupTask(Context context, int taskId) {
        this.taskId = taskId;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0: {
                // Pushes the stored locales to the framework once when it has none, then enables the holder service
                Context context = this.context;
                // Below API 33 nothing is synced, but the flag after the switch is still set.
                if (android.os.Build.VERSION.SDK_INT < 33) break;
                ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                // 1 is the enabled state. Step 0 enables the holder service at its end, so an
                // enabled service means the sync already ran and is skipped.
                if (context.getPackageManager().getComponentEnabledSetting(componentName) == 1) break;
                LocaleSet currentLocales;
                // Finds the locales the framework currently holds for the app. It tries a live
                // client manager's locale service first, and on the other branch reads
                // requestedLocales, falling back to empty.
                lookup: {
                    if (SdkLevel.isAtLeastT()) {
                        DelegateSet delegates = ClientManager.activeDelegates;
                        DelegateSetIterator iterator = new DelegateSetIterator(delegates);
                        while (true) {
                            Object localeService;
                            if (iterator.hasNext()) {
                                ClientManager manager = (ClientManager) ((WeakReference) iterator.next()).get();
                                if (manager == null) {
                                    continue;
                                }
                                Context managerContext = ((ClientManagerImpl) manager).context;
                                if (managerContext == null) {
                                    continue;
                                }
                                localeService = managerContext.getSystemService("locale");
                            } else {
                                localeService = null;
                            }
                            // Only the first live manager that has a context is asked. If its
                            // locale service is null, or no such manager exists, the loop stops
                            // and the set becomes empty.
                            if (localeService != null) {
                                LocaleList localeList = LocaleManagerApi.getApplicationLocales(localeService);
                                currentLocales = new LocaleSet(new PlatformLocaleList(localeList));
                                break lookup;
                            }
                            break;
                        }
                        currentLocales = LocaleSet.EMPTY;
                    } else {
                        currentLocales = ClientManager.requestedLocales;
                        if (currentLocales == null) {
                            currentLocales = LocaleSet.EMPTY;
                        }
                    }
                }
                // Stored tags are pushed only when the framework has no app locales, so locales
                // already set there are kept.
                if (currentLocales.locales.isEmpty()) {
                    String localeTags = ChangeEvent.readLocaleTags(context);
                    Object localeManager = context.getSystemService("locale");
                    if (localeManager != null) {
                        LocaleManagerApi.setApplicationLocales(localeManager, LanguageTagHelper.forLanguageTags(localeTags));
                    }
                }
                // Enables the holder service with the don't-kill-app flag, so later runs stop at
                // the enabled check above.
                context.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                break;
            }
            case 1: {
                Context context = this.context;
                Handler handler = android.os.Build.VERSION.SDK_INT >= 28 ? MainThreadHandlers.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                long groupingInterval = 5000;
                // Math.max(1000, 1) is 1000, so the jitter is 0 to 999 ms. Added to 5000, the
                // delay is 5000 to 5999 ms.
                int n = new Random().nextInt(Math.max(1000, 1));
                long totalDelay = groupingInterval + (long)n;
                handler.postDelayed(new StartupTask(context, 2), totalDelay);
                return;
            }
            case 2: {
                Context context = this.context;
                // Core size 0 with keep-alive 0 lets the single worker thread end as soon as its
                // queue is empty.
                int corePoolSize = 0;
                int maximumPoolSize = 1;
                long keepAliveTime = 0L;
                TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
                new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, workQueue).execute(new StartupTask(context, 3));
                return;
            }
            default:
                // Step 2 queues id 3, which lands here on the worker thread.
                ShapeTransform.apply(this.context, new ProfileInstallOp(), ShapeTransform.defaultValue, false);
                return;
        }
        // This line is reached only through the breaks in case 0, because cases 1, 2 and the
        // default return before it.
        ClientManager.localeSyncChecked = true;
    }
}
