/*
 * Handles clicks on the circle tip window by checking whether the current page is already defined.
 * It builds a PageCircleParam for the current activity, marked as a new page. When that activity's
 * hashCode matches ConstFile.webAct, it sets ConstFile.lastUrl as the control (if non-empty) and
 * flags the page as H5. The page data JSON is then checked on AsyncTask's thread pool by
 * CheckPageHasDefined.
 */
package com.prilania.cysdk.circle;

import android.os.AsyncTask;
import android.view.View;

import com.prilania.cysdk.beans.PageCircleParam;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.utils.LogUtil;
import com.prilania.cysdk.utils.StringUitl;

public class CircleTipClickListener implements View.OnClickListener
{
	private CircleTipWindow circleTipWin;
	
	public CircleTipClickListener( CircleTipWindow tipWin )
	{
		circleTipWin = tipWin;
	}
	@Override
	public void onClick( View v )
	{
		boolean isH5 = false;
		String control = ConstFile.lastUrl;
		PageCircleParam bean = new PageCircleParam(circleTipWin.getCircleManager().getActivity());
		bean.setSavePage(false);//圈选页面为新增页面
        LogUtil.i("","===================ConstFile.webAct = "+ConstFile.webAct+"--------circleTipWin.getCircleManager().getActivity() = "+circleTipWin.getCircleManager().getActivity());
		if(ConstFile.webAct!=null){
			if(circleTipWin.getCircleManager().getActivity().hashCode()==ConstFile.webAct.hashCode()){//判断是否是H5圈选页面
				LogUtil.i("","===================圈选h5页面，修改页面为去掉协议后的MD5加密字符串");
				boolean noControl = StringUitl.isEmpty(control);
				if(!noControl){
					bean.setControl(control);
				}
				isH5 = true;
			}
		}

		LogUtil.i("","====================检验页面是否重复定义 param = "+bean.getData().toString());
		new CheckPageHasDefined(circleTipWin,isH5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,bean.getData().toString());
	}
}
