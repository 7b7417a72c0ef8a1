package au.jallemex.app.receiver;

/**
 * The reminder to start a job, set when the contractor arrived (ArrivedJobAlarmReceiver); the
 * start-job screen stops it through stopAlarmAndNotification.
 */
public class StartJobAlarmReceiver extends ArrivedJobAlarmReceiver {
}
