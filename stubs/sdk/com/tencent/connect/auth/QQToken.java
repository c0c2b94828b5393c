// Stand-in for the Tencent QQ connect SDK (not on any registry): the (always empty) QQ session token.
package com.tencent.connect.auth;

public class QQToken {
}
