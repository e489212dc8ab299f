// Stand-in for Umeng share (com.umeng.socialize.ShareContent): what one platform shares.
package com.umeng.socialize;

import com.umeng.socialize.media.UMWeb;

public class ShareContent {
    public UMWeb mMedia;
}
