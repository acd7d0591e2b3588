// Stand-in for the Umeng social SDK (not served by any registry): the share entity handed to platform
// click listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
