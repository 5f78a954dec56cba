// Stand-in for the push SDK's missing part: a listener BaseAlarmReceiver rebuilds by class name.
package co.ralbevio.mobile.push.sdk.wi;

public interface AlarmListener {
}
