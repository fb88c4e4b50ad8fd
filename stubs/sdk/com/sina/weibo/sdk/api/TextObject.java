// Stand-in for the Weibo SDK's TextObject (no registry serves that SDK): only the members the app calls.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
