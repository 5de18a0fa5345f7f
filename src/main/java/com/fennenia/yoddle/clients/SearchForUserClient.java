/*
 * Searches for users by a term, posting the term together with the searching user's id. The JSON
 * array reply is turned into LocalContact objects, each with isAYoddler set to true, before the
 * list reaches the success listener. A null reply or a parse error goes to the fail listener.
 */
package com.fennenia.yoddle.clients;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.PostRequest;
import com.drarevan.lib.network.ResponseListener;
import com.drarevan.lib.util.NetworkUtils;
import com.fennenia.yoddle.models.LocalContact;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchForUserClient extends BaseClient implements ResponseListener {

    public SearchForUserClient(ClientListener clientListener) {
        super(clientListener);
    }



    /**
     * userName is sent as search_term, and from_user_id is sent alongside it.
     */
    public void searchForUser(String userName, int from_user_id) {

        ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
        postValues.add(new BasicNameValuePair("from_user_id", Integer.toString(from_user_id)));
        postValues.add(new BasicNameValuePair("search_term", userName));

        PostRequest request = new PostRequest(NetworkUtils.getScriptUrl("search-for-user"), postValues, this);
        request.execute();
    }

    @Override
    public void onResponseReceived(String response) {
        if (response != null) {
            try {
                //Parse out content
                JSONArray responseArray = new JSONArray(response);
                // An empty array "[]" leads to an empty list that is reported as success, not
                // failure.
                ArrayList<LocalContact> searchResults = new ArrayList<LocalContact>();
                int len = responseArray.length();
                for(int i=0; i < len;i++) {
                    JSONObject dict = responseArray.getJSONObject(i);
                    LocalContact localContact = new LocalContact(dict);
                    // This overrides whatever the LocalContact constructor set, so every search
                    // result carries the flag.
                    localContact.isAYoddler = true;
                    searchResults.add(localContact);
                }
                callSuccessListener(searchResults);
            } catch(JSONException ex) {
                ex.printStackTrace();
                callFailListener(ex.getMessage());
            }
        } else {
            // A null body gets a fixed failure message rather than a parse attempt.
            callFailListener("Something wrong happened");
        }
    }

    @Override
    public void onErrorReceived(String errorMsg) {
        if (errorMsg != null) {
            callFailListener(errorMsg);
        } else {
            callFailListener();
        }
    }

}
