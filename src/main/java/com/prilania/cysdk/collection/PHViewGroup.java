/*
 * HViewGroup subclass whose type triggers the below-API-23 check in HViewGroup's constructor,
 * marking animated roots ignored.
 */
package com.prilania.cysdk.collection;

import android.content.Context;
import android.view.ViewGroup;

public class PHViewGroup extends HViewGroup
{
    PHViewGroup(Context paramContext, ViewGroup paramViewGroup, String actName)
    {
        super(paramContext, paramViewGroup, actName);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }
}
