/*
 * Turns a server response into an Account when the SimpleParser check accepts it; otherwise it
 * returns null.
 */
package com.jalnolio.c.parser;

import com.jalnolio.c.model.Account;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountParser extends SimpleParser<Account>
{	
	@Override
	public Account parseJSON(JSONObject root) throws JSONException
	{
		Account account = null;
		if(super.isValidResponse(root))
		{
			account = new Account();
			// getString throws JSONException if userid, ucode, name or tel is missing; only picurl
			// is optional.
			JSONObject data = root.getJSONObject("data");
			account.userid = data.getString("userid");
			account.ucode = data.getString("ucode");
			account.name = data.getString("name");
			account.picurl = data.optString("picurl");
			account.tel = data.getString("tel");
			// Keeps the text of the whole response, not just the data object.
			account.json = root.toString();
		}
		
		return account;
	}
}
