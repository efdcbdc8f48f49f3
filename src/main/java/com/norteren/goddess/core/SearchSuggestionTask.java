/*
 * Fetches search suggestions off the UI thread and merges them into the search screen's list of
 * items. Non-empty query text is posted to the suggestion endpoint. Empty or null text fetches hot
 * words instead and caches them in the default preferences and on the activity. onPostExecute
 * turns each result into a SearchSuggestionItemLayout, adds it to the list shared with the
 * adapter, and refreshes the adapter only if the list grew. The Context must be a
 * JKSearchActivity, because both phases cast it.
 */
package com.norteren.goddess.core;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;

import com.norteren.goddess.JKLog;
import com.norteren.goddess.JKSearchActivity;
import com.norteren.goddess.api.UniformRequest;
import com.norteren.goddess.model.DetailedURL;
import com.norteren.goddess.utils.TextUtils;
import com.norteren.goddess.widget.SearchSuggestionItemLayout;
import com.norteren.mobile.browser.controller.JKControllers;
import com.norteren.mobile.browser.preferences.DefaultPreferences;
import com.norteren.mobile.http.APISupport;
import com.norteren.mobile.http.PostParameter;
import com.norteren.mobile.http.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSuggestionTask extends AsyncTask<String, Integer, ArrayList<SearchSuggestion>> {

	private final int RESULT_SIZE = 5;
	
	private List<SearchSuggestionItemLayout> mSuggestionItemLayouts;
	private JKSearchActivity.SearchSuggestionAdapter mSearchSugAdapter;
	/**
	 * Filled by doInBackground and read by onPostExecute, so one task instance serves exactly one
	 * query.
	 */
	private ArrayList<SearchSuggestion> mSearchSugList;
	private Context mContext;
	private EditText mEditText;
	
	private APISupport mAPISupport;
	
	private String mSearchText;	
	
	public SearchSuggestionTask(Context context, List<SearchSuggestionItemLayout> sugItemLayouts, 
			JKSearchActivity.SearchSuggestionAdapter searchSugAdapter, EditText editText){
		mContext = context;
		mSearchSugList = new ArrayList<SearchSuggestion>();
		mSuggestionItemLayouts = sugItemLayouts;
		mSearchSugAdapter = searchSugAdapter;
		mEditText = editText;
		mAPISupport = new APISupport(mContext);
	}
	
	@Override
	protected ArrayList<SearchSuggestion> doInBackground(String... params) {
		
		// Only the first parameter is read. The query is kept so that onPostExecute can compare it
		// with the field's current text.
		mSearchText = params[0];
		String name = null;
		String url = null;
		
		if(mSearchText!=null && mSearchText.length()!=0){
				
			PostParameter[] parms = {new PostParameter("word", mSearchText), new PostParameter("size", RESULT_SIZE+"")};
	        // The reply must be an object whose success member holds a recordList array of name,
	        // url and isNavigate entries. A missing key or a network failure goes to the catch,
	        // which logs and returns whatever was parsed so far, possibly an empty list.
	        try {
	        	Response response = mAPISupport.post(UniformRequest.URL_SEARCHSUGGESTION, parms);
	        	
				JSONObject resultObject = response.asJSONObject();			

				JSONObject successObject = resultObject.getJSONObject("success");
				JSONArray recordListArray = successObject.getJSONArray("recordList");

				for (int i = 0; i < recordListArray.length(); i++) {
					
					if(isCancelled()){
						return null;
					}
					
					JSONObject jsonObject = (JSONObject)recordListArray.get(i);
					name = jsonObject.getString("name");
					name = TextUtils.unescape(name);
					url = jsonObject.getString("url");
					int isNavigate = jsonObject.getInt("isNavigate");
					SearchSuggestion searchSuggestion = new SearchSuggestion(name, url, isNavigate);
					this.mSearchSugList.add(searchSuggestion);
				}

			} catch (Exception e) {

				JKLog.LOGE(e.getMessage());
			}
		return mSearchSugList;
		}
			//热词接口
		else{
			
			try {
				Response response = mAPISupport.get(UniformRequest.URL_HOTWORD);
				JSONObject resultObject = response.asJSONObject();			
				JSONObject successObject = resultObject.getJSONObject("success");
				JSONArray recordListArray = successObject.getJSONArray("recordList");
				// The cache is updated only when at least one hot word came back, so an empty
				// reply keeps the earlier one. The raw response text is what gets stored.
				if(recordListArray.length()>0){
					//把当前的热词保存在默认设置中
					DefaultPreferences defaultPreferences = JKControllers.getSettingController().getDefaultPreference();
					
					long lastHotwordUpdateTime = System.currentTimeMillis();
					defaultPreferences.setHotwordUpdateTime(lastHotwordUpdateTime);
					((JKSearchActivity)mContext).setLastHotwordUpdateTime(lastHotwordUpdateTime);
					
					defaultPreferences.setHotwordContent(response.asString());
	
					for (int i = 0; i < recordListArray.length(); i++) {
						
						if(isCancelled()){
							return null;
						}
						
						JSONObject jsonObject = (JSONObject)recordListArray.get(i);
						name = jsonObject.getString("name");
						name = TextUtils.unescape(name);
						// url is never assigned on this branch, so every hot word suggestion gets
						// a null URL.
						SearchSuggestion searchSuggestion = new SearchSuggestion(name, url, 0);
						this.mSearchSugList.add(searchSuggestion);
					}
				}
	        } catch (Exception e) {

				JKLog.LOGE(e.getMessage());
			}
				
		return mSearchSugList;
		}
	}
	
	@Override
	protected void onPostExecute(ArrayList<SearchSuggestion> result) {
		
		CharSequence charSequence = mEditText.getText();  
		String editTextString = null;
		int size = mSuggestionItemLayouts.size();
		if(charSequence!=null && charSequence.length()!=0){
			editTextString = charSequence.toString().toLowerCase();
		}
		
		// Results are applied only while the field still shows the query: the lower-cased field
		// text must equal mSearchText. For example, if the task ran for "ab" and the user has
		// since typed "abc", nothing is added.
		if(editTextString!=null && editTextString.equals(mSearchText)){
			
			for (SearchSuggestion searchSug : mSearchSugList) {
				
				if(isCancelled()){
					return;
				}
				
				DetailedURL detailedURL = new DetailedURL();
				detailedURL.setTitle(searchSug.getName());
				detailedURL.setUrl(searchSug.getUrl());
				detailedURL.setType(4);
				
				Boolean isSame = false;
				//对从服务器返回的搜索建议去除重复项
				for (int i = 0; i < size; i++) {
					
					SearchSuggestionItemLayout everyLayout = mSuggestionItemLayouts.get(i);
					DetailedURL everyDetailedUrl = everyLayout.getDetailedUrl();
					String everyUrl = null;
					if( everyDetailedUrl!= null && everyDetailedUrl.getTitle() != null ){
						everyUrl = everyDetailedUrl.getTitle().toString();	
					}
					
					if(everyUrl!=null && everyUrl.equals(detailedURL.getTitle().toString())){
						isSame = true;
						break;
					}
				}
				
				if(!isSame){
					SearchSuggestionItemLayout searchSuggestionItemLayout = new SearchSuggestionItemLayout(mContext, null);
					searchSuggestionItemLayout.setDetailedURL(detailedURL);
					mSuggestionItemLayouts.add(searchSuggestionItemLayout);
				}
				
			}
			
		}else if(editTextString==null && mSearchText.length()==0){  //热词查询
			((JKSearchActivity)mContext).getHotwordLayouts().clear();
			
			// Reached only when both the field and the query are empty. The activity's hot word
			// list is later replaced with the whole shared list, including any layouts it held
			// before.
			for (SearchSuggestion searchSug : mSearchSugList) {
				
				if(isCancelled()){
					return ;
				}
				
				DetailedURL detailedURL = new DetailedURL();
				detailedURL.setTitle(searchSug.getName());
				detailedURL.setType(4);
				
				SearchSuggestionItemLayout searchSuggestionItemLayout = new SearchSuggestionItemLayout(mContext, null);
				searchSuggestionItemLayout.setDetailedURL(detailedURL);
				mSuggestionItemLayouts.add(searchSuggestionItemLayout);
			}
			
			if(mSuggestionItemLayouts!=null && mSuggestionItemLayouts.size()!=0){

				((JKSearchActivity)mContext).getHotwordLayouts().clear();
				((JKSearchActivity)mContext).getHotwordLayouts().addAll(mSuggestionItemLayouts);
			}
		}
		
		
		// Because size was captured before any additions, the adapter is refreshed only if at
		// least one layout was appended.
		if(mSuggestionItemLayouts.size()!=size){
			mSearchSugAdapter.notifyDataSetChanged();				
		}
		
		super.onPostExecute(result);
	}
}
