/*
 * Fetches one quotation's detail over the network and reports it to a SimpleListener through the
 * manager's handler. getQuotationDetail starts a TaskUtil task for the protocol request. Its
 * callback parses the data object with AllParser when result is 1. Any other result, or a network
 * failure, goes to ResultHandlerUtil.handleError.
 */
package com.jalnolio.c.quote.manager;

import com.jalnolio.c.cases.parser.AllParser;
import com.jalnolio.c.quote.model.QuotationDetail;
import com.jalnolio.c.util.ResultHandlerUtil;
import com.jalnolio.common.AbstractManager;
import com.jalnolio.common.Protocols;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.common.TaskUtil;

import org.json.JSONObject;

public class QuoteManager extends AbstractManager 
{
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	static QuoteManager self = null;
	
	public static QuoteManager getInstance()
	{
		if(self == null)
		{
			self = new QuoteManager();
		}
		return self;
	}

	public void getQuotationDetail(String quotaID,
			final SimpleListener<QuotationDetail> listener) 
	{
		TaskUtil.newTask(Protocols.getQuotationDetail(quotaID)	, new TaskUtil.Listener() 
		{
			
			@Override
			public void onNetworkError(boolean timeout) 
			{
				// The timeout flag is not passed on, so timeouts and other network failures take
				// the same error path.
				ResultHandlerUtil.handleError(listener, handler);
			}
			
			@Override
			public void onFinish(JSONObject root)
			{
				// optInt gives 0 when result is missing, which counts as an error.
				if(root.optInt("result") == 1)
				{
					JSONObject detailJO = root.optJSONObject("data");
					QuotationDetail detail = AllParser.parserQuotationDetail(detailJO);
					ResultHandlerUtil.handleSuccess(listener, detail, handler);
				}
				else
				{
					ResultHandlerUtil.handleError(listener, root, handler);
				}
			}
		});
	}

}
