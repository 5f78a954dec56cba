// Stand-in for the push SDK's missing part: names the action registry's database.
package co.ralbevio.mobile.push.sdk.api.notification;

public class NotificationActionRegistryManager {
}
