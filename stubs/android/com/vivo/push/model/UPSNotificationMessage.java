// Stand-in for vivo's push SDK (see PushClient): a notification message.
package com.vivo.push.model;

public class UPSNotificationMessage {
}
