/*
 * Keeps the app's settings, schedules, scan reports and engine details, and answers requests for
 * them. Every overridden operation except openStorePage does its work on AppExecutors.background
 * and then hands the result to its callback through AppExecutors.runOnMainThread, so callbacks
 * always run on the main thread. Schedule, protection and update-interval values share one
 * SharedPreferences file, "state_shared_preferences". Saving a schedule or an update interval also
 * re-arms the AlarmManager scan alarm or the recurring update job through scheduleScanAlarms and
 * scheduleUpdateAlarms. Scan reports are stored in ScanDatabase, and engine version and date are
 * read from the ScanEngine singleton.
 */
package taldator.internetsecurity.repository;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import taldator.engine.EngineListener;
import taldator.engine.ScanEngine;
import taldator.internetsecurity.AVApplication;
import taldator.internetsecurity.AppFlags;
import taldator.internetsecurity.R;
import taldator.internetsecurity.alarm.AlarmReceiver;
import taldator.internetsecurity.alarm.UpdateDbJobService;
import taldator.internetsecurity.database.ScanDatabase;
import taldator.internetsecurity.model.FileItem;
import taldator.internetsecurity.model.ProtectionSettings;
import taldator.internetsecurity.model.ScanReport;
import taldator.internetsecurity.model.ScanSchedule;
import taldator.internetsecurity.realtime.AppInstalledService;
import taldator.internetsecurity.utilities.AppExecutors;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

import org.jsoup.Jsoup;

public class AppRepository implements ReportRepository {
  /**
   * Created lazily by getInstance and kept for the rest of the process, holding the context
   * returned by AVApplication.getAppContext.
   */
  private static AppRepository instance = null;
  private static final String logTag = AppRepository.class.getSimpleName();
  private final Context context;

  private AppRepository(Context context) {
    this.context = context;
  }

  /**
   * Builds the single repository on first call; later calls return the same object.
   */
  public static AppRepository getInstance() {
    if (instance == null) {
      Log.i(logTag, "create REPO_INSTANCE ");

      instance = new AppRepository(AVApplication.getAppContext());
    }
    Log.i(logTag, "return REPO_INSTANCE");
    return instance;
  }


  /**
   * Writes each schedule field and one boolean per weekday, keyed by whether the Calendar day
   * constant is in getDays, then re-arms the scan alarm from the same schedule.
   */
  @Override
  public void saveSchedule(final ScanSchedule
                            schedule, final CountCallback callback) {
    AppExecutors.background.execute(new Runnable() {
      @Override
      public void run() {
        SharedPreferences.Editor mEditor = context.getSharedPreferences
            ("state_shared_preferences", Context.MODE_PRIVATE).edit();

        mEditor.putInt("hours", schedule.getHours());
        mEditor.putInt("minutes", schedule.getMinutes());
        mEditor.putInt("seconds", schedule.getSeconds());
        mEditor.putInt("period", schedule.getPeriod());
        mEditor.putBoolean("monday", schedule.getDays().contains(Calendar.MONDAY));
        mEditor.putBoolean("tuesday", schedule.getDays().contains(Calendar.TUESDAY));
        mEditor.putBoolean("wednesday", schedule.getDays().contains(Calendar.WEDNESDAY));
        mEditor.putBoolean("thursday", schedule.getDays().contains(Calendar.THURSDAY));
        mEditor.putBoolean("friday", schedule.getDays().contains(Calendar.FRIDAY));
        mEditor.putBoolean("saturday", schedule.getDays().contains(Calendar.SATURDAY));
        mEditor.putBoolean("sunday", schedule.getDays().contains(Calendar.SUNDAY));
        // commit blocks until the values are written, which is acceptable on the background
        // thread, so the alarm and the callback follow the stored state.
        mEditor.commit();

        scheduleScanAlarms(schedule);
        AppExecutors.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            // Reports how many weekdays are selected; for example, Monday and Friday give 2.
            callback.onCount(schedule.getDays().size());

          }
        });

      }
    });
  }

  /**
   * Rebuilds a ScanSchedule from the same keys saveSchedule writes; with nothing stored the result
   * is 10:00:00 AM.
   */
  @Override
  public void loadSchedule(final ReportCallback callback) {
    AppExecutors.background.execute(new Runnable() {
      @Override
      public void run() {
        SharedPreferences prefs = context.getSharedPreferences
            ("state_shared_preferences", Context.MODE_PRIVATE);
        final ScanSchedule schedule = new ScanSchedule();
        schedule.setHours(prefs.getInt("hours", 10));
        schedule.setMinutes(prefs.getInt("minutes", 0));
        schedule.setSeconds(prefs.getInt("seconds", 0));
        schedule.setPeriod(prefs.getInt("period", Calendar.AM));

        // Missing day keys default to Monday and Friday selected and every other day off, so a
        // fresh install yields a two-day set.
        HashSet<Integer> days = new HashSet<>();
        if (prefs.getBoolean("monday", true))
          days.add(Calendar.MONDAY);
        if (prefs.getBoolean("tuesday", false))
          days.add(Calendar.TUESDAY);
        if (prefs.getBoolean("wednesday", false))
          days.add(Calendar.WEDNESDAY);
        if (prefs.getBoolean("thursday", false))
          days.add(Calendar.THURSDAY);
        if (prefs.getBoolean("friday", true))
          days.add(Calendar.FRIDAY);
        if (prefs.getBoolean("saturday", false))
          days.add(Calendar.SATURDAY);
        if (prefs.getBoolean("sunday", false))
          days.add(Calendar.SUNDAY);

        schedule.setDays(days);

        AppExecutors.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            callback.onSchedule(schedule);
          }
        });
      }
    });
  }

  /**
   * Reads the folder's entries through FileItem.loadEntries off the main thread and delivers the
   * list unchanged.
   */
  @Override
  public void listFolder(final FileItem
                             folder, final EntryListCallback callback) {
    AppExecutors.background.execute(new Runnable() {
      @Override
      public void run() {
        final List<FileItem> results = FileItem.loadEntries(AVApplication.getAppContext(), folder);
        AppExecutors.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            callback.onEntries(results);

          }
        });
      }
    });
  }

  /**
   * Runs 500 ms after being queued rather than at once; the database is cleared, then the stack
   * and the list are written in that order.
   */
  @Override
  public void saveScanReport(final ScanReport
                           report, final CountCallback2 callback) {
    AppExecutors.background.executeDelayed(new Runnable() {
      @Override
      public void run() {

        ScanDatabase db = ScanDatabase.getInstance(AVApplication.getAppContext());
        // Clearing first means the saved report replaces the previous one instead of being merged
        // with it.
        db.clear();
        db.saveStack(report.getStack());
        final long result = db.saveEntries(report.getList());

        AppExecutors.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            // The long returned by saveEntries is narrowed to int for the callback.
            callback.onCount((int) result);

          }
        });
      }
    }, 500);
  }


  /**
   * Rebuilds a ScanReport from the stored stack and list.
   */
  @Override
  public void loadScanReport(final ItemCallback callback) {
    AppExecutors.background.execute(new Runnable() {
      @Override
      public void run() {
        ScanDatabase db = ScanDatabase.getInstance(AVApplication.getAppContext());
        Stack<FileItem> stack = new Stack<>();
        // An empty stored stack is replaced by a one-element stack holding FileItem.createDefault,
        // so the report always has a starting folder.
        if (db.loadStack().size() > 0) {
          stack = db.loadStack();
        } else {
          stack.push(FileItem.createDefault(context));
        }
        List<FileItem> list = db.loadList();
        final ScanReport report = new ScanReport(stack, list);

        AppExecutors.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            callback.onItem(report);

          }
        });
      }
    });
  }

  /**
   * Reads the three protection values, using defaults of behaviour scan off, active protection on
   * and update interval index 4.
   */
  @Override
  public void loadSettings(final EntryCallback callback) {
    AppExecutors.background.execute(new Runnable() {
      @Override
      public void run() {
        SharedPreferences prefs = context.getSharedPreferences(
            "state_shared_preferences", Context.MODE_PRIVATE);

        boolean scanBehavior = prefs.getBoolean("scan_behavior", false);
        boolean activeProtection = prefs.getBoolean("active_protection", true);
        // Index 4 corresponds to a 24-hour update window in scheduleUpdateAlarms.
        int updateInterval = prefs.getInt("automatic_update", 4);

        final ProtectionSettings settings = new ProtectionSettings(
            scanBehavior, activeProtection, updateInterval);

        AppExecutors.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            callback.onEntry(settings);

          }
        });
      }
    });
  }

  /**
   * Stores the flag, then starts or stops AppInstalledService to match it before confirming the
   * new value.
   */
  @Override
  public void setProtectionActive(final boolean active, final FlagCallback callback) {
    AppExecutors.background.execute(new Runnable() {
      @Override
      public void run() {

        SharedPreferences.Editor mEditor = context.getSharedPreferences(
            "state_shared_preferences", Context.MODE_PRIVATE).edit();

        mEditor.putBoolean("active_protection", active);
        mEditor.commit();
        // stopService and startService take the same Intent form, so toggling repeatedly only
        // flips the service state.
        if (!active) {
          final Intent appsIntent = new Intent(context,
              AppInstalledService.class);
          context.stopService(appsIntent);
        } else {
          final Intent appsIntent = new Intent(context,
              AppInstalledService.class);
          context.startService(appsIntent);
        }
        AppExecutors.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            callback.onFlag(active);

          }
        });
      }
    });
  }

  /**
   * Stores the interval index, then reschedules or cancels the update job with it before echoing
   * the index back.
   */
  @Override
  public void setUpdateInterval(final int interval, final IntCallback callback) {
    AppExecutors.background.execute(new Runnable() {
      @Override
      public void run() {
        SharedPreferences.Editor mEditor = context.getSharedPreferences(
            "state_shared_preferences", Context.MODE_PRIVATE).edit();
        mEditor.putInt("automatic_update", interval);
        mEditor.commit();
        scheduleUpdateAlarms(interval);
        AppExecutors.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            callback.onInt(interval);

          }
        });
      }
    });
  }

  /**
   * Sets an alarm for the next occurrence of the schedule's time of day and marks
   * "new_alarm_scheduled" in preferences. The schedule's days are not read here.
   */
  public void scheduleScanAlarms(ScanSchedule schedule) {
    Calendar calendar = Calendar.getInstance();
    // Calendar.HOUR is the 12-hour field, so it only makes sense together with the AM_PM value set
    // just before it.
    calendar.set(Calendar.AM_PM, schedule.getPeriod());
    calendar.set(Calendar.HOUR, schedule.getHours());
    calendar.set(Calendar.MINUTE, schedule.getMinutes());
    calendar.set(Calendar.SECOND, schedule.getSeconds());
    Log.e(logTag, "setScheduledScanAlarms - calendar: " + calendar.toString());
    /* executed alarm */
    long initAlarm = calendar.getTimeInMillis();

    /* now */
    long now = Calendar.getInstance().getTimeInMillis();

    /* time to set alarm */
    long alarmAfterMillis = initAlarm - now;
    // A time already passed today moves to tomorrow. For example, a 10:00 AM schedule set at 11:00
    // gives a difference of about -3,600,000 ms, and adding INTERVAL_DAY gives roughly 82,800,000
    // ms, which is 10:00 tomorrow.
    if (alarmAfterMillis <= 0) {
      alarmAfterMillis += AlarmManager.INTERVAL_DAY;
    }
    final Intent alarmIntent = new Intent(context,
        AlarmReceiver.class);


    // The fixed request code together with FLAG_UPDATE_CURRENT returns the same PendingIntent each
    // time, so a new alarm replaces the earlier one.
    PendingIntent scanIntent =
        PendingIntent.getBroadcast(context, 12345, alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager manager = (AlarmManager) context.getSystemService
        (Context.ALARM_SERVICE);

    // API 23 and later use an exact alarm that fires even in Doze, API 19–22 use setExact, and
    // older versions use a repeating alarm with AlarmReceiver.REPEAT_INTERVAL. Only the oldest
    // branch repeats on its own.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmAfterMillis + now, scanIntent);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      manager.setExact(AlarmManager.RTC_WAKEUP, alarmAfterMillis + now, scanIntent);
    } else {
      manager.setRepeating(AlarmManager.RTC_WAKEUP, alarmAfterMillis + now,
          AlarmReceiver.REPEAT_INTERVAL, scanIntent);
    }

    SharedPreferences.Editor mEditor = context.getSharedPreferences(
        "state_shared_preferences", Context.MODE_PRIVATE).edit();

    mEditor.putBoolean("new_alarm_scheduled", true);
    mEditor.commit();

  }

  /**
   * Turns an interval index into a recurring FirebaseJobDispatcher job that runs
   * UpdateDbJobService, or cancels that job when the index is 0.
   */
  public void scheduleUpdateAlarms(int interval) {
    // job trigger window start, in seconds
    int windowStart;
    // Index 1–5 maps to 3, 6, 12, 24 or 48 hours in seconds. For example, index 2 gives 21600, so
    // the window is 21600–22500 seconds.
    switch (interval) {
      case 0:
        windowStart = 0;
        break;

      case 1:
        windowStart = 60 * 60 * 3;
        break;

      case 2:
        windowStart = 60 * 60 * 6;
        break;

      case 3:
        windowStart = 60 * 60 * 12;
        break;

      case 4:
        windowStart = 60 * 60 * 24;
        break;

      case 5:
        windowStart = 60 * 60 * 24 * 2;
        break;

      // An unknown index gets a start of 0, but because it is not 0 it still takes the scheduling
      // branch below.
      default:
        windowStart = 0;
        break;

    }
    FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new
        GooglePlayDriver(context));
    // The tag is shared by schedule and cancel, so index 0 removes whatever job an earlier call
    // created.
    if (interval != 0) {
      // setReplaceCurrent swaps out any job with this tag. Lifetime.FOREVER keeps the job across
      // reboots, and the trigger window is 15 minutes long, starting at windowStart.
      Job job = dispatcher.newJobBuilder()
          // the JobService that will be called
          .setService(UpdateDbJobService.class)
          // uniquely identifies the job
          .setTag("update-db-alarm-job")
          .setRecurring(true)
          .setLifetime(Lifetime.FOREVER)
          .setTrigger(Trigger.executionWindow(windowStart,
              windowStart + 15 * 60))
          .setReplaceCurrent(true)
          .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
          // constraints that need to be satisfied for the job to run
          .setConstraints(
              // only run on an unmetered network
              Constraint.ON_UNMETERED_NETWORK
          )
          .build();

      Log.e(logTag, "setScheduledUpdateAlarms: job scheduled " + windowStart);

      // mustSchedule throws instead of returning an error code when the driver cannot schedule the
      // job.
      dispatcher.mustSchedule(job);
    } else {
      Log.e(logTag, "setScheduledUpdateAlarms: cancel");
      dispatcher.cancel("update-db-alarm-job");
    }

  }

  /**
   * Downloads the app's store page with Jsoup and reads the text of the first softwareVersion
   * element.
   */
  @Override
  public void loadStoreVersion(final StringCallback callback) {
    AppExecutors.background.execute(new Runnable() {
      @Override
      public void run() {
        String value = "";
        try {


          value = Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.getString(R.string
              .package_name) + "&hl=en")
              .timeout(30000)
              .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0" +
                  ".0.6")
              .referrer("http://www.google.com")
              .get()
              .select("div[itemprop=softwareVersion]")
              .first()
              .ownText();
        } catch (Exception e) {
          // Any failure, including no matching element so that first() returns null, is caught,
          // and the callback then gets the initial empty value.
          e.printStackTrace();
        }
        final String finalValue = value;
        AppExecutors.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            callback.onString(finalValue);

          }
        });
      }
    });
  }

  /**
   * Reads versionName from this package's PackageInfo; if the package lookup fails, the callback
   * receives null.
   */
  @Override
  public void loadAppVersion(final StringCallback callback) {
    AppExecutors.background.execute(new Runnable() {
      @Override
      public void run() {
        String value = null;
        try {
          PackageInfo pinfo = context.getPackageManager().getPackageInfo
              (context.getPackageName(), 0);
          value = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
        final String finalValue = value;
        AppExecutors.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            callback.onString(finalValue);
          }
        });
      }
    });
  }

  /**
   * Opens AppFlags.Links.launchUrl synchronously on the calling thread.
   */
  @Override
  public void openStorePage() {
    Intent iLaunch = new Intent(Intent.ACTION_VIEW,
        Uri.parse(AppFlags.Links.launchUrl));
    // NEW_TASK is needed to start an activity from a context that is not an Activity.
    iLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(iLaunch);
  }

  /**
   * Registers a listener on the engine and answers once, when the engine reports completion: true
   * for no error, false otherwise.
   */
  @Override
  public void waitForUpdate(final BooleanCallback callback) {
    AppExecutors.background.execute(new Runnable() {
      @Override
      public void run() {

        ScanEngine.getInstance().addListener(new EngineListener() {
          @Override
          public void onProgress(String filePath, int progress, int total) {
          }

          @Override
          public void onComplete(final Exception
                                     e) {
            // On success the engine is initialised again with the application's engine config
            // before the result is posted.
            if (e == null)
              ScanEngine.getInstance().init(AVApplication.getEngineConfig());
            AppExecutors.runOnMainThread(new Runnable() {
              @Override
              public void run() {
                if (e == null) {
                  callback.onBoolean(true);
                } else {
                  callback.onBoolean(false);
                }
              }
            });
          }

        });

      }
    });
  }

  /**
   * Makes sure the engine is initialised, then reports its version string and update date.
   */
  @Override
  public void loadEngineState(final DateCallback callback) {
    AppExecutors.background.execute(new Runnable() {
      @Override
      public void run() {
        // initialise the engine while its status is 0
        if (ScanEngine.getInstance().getStatus() == 0)
          ScanEngine.getInstance().init(AVApplication.getEngineConfig());
        // Both values are read after any initialisation above, so a status-0 engine reports its
        // state after init.
        final String version = ScanEngine.getInstance().getVersion();
        final Date date = ScanEngine.getInstance().getUpdateDate();
        Log.e(logTag, "get engine state: " + version + date + " " +
            ScanEngine.getInstance().getStatus());

        AppExecutors.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            callback.onDate(version, date);
          }
        });
      }
    });
  }

}
