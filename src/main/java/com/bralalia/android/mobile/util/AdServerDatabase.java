/*
 * Keeps a local SQLite store, adserver.db, holding per-program question status with a button id, a
 * cached notification response, cached lounge responses with their category, and a list of search
 * suggestions. Every data method works through the static instance built by getInstance rather
 * than through this, so getInstance must run before any of them. The schema version comes from an
 * integer resource, and raising it runs onUpgrade, which rebuilds only the two response cache
 * tables. Each read opens a cursor, copies out the first row or all rows, and closes the cursor
 * before returning.
 */
package com.bralalia.android.mobile.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bralalia.android.mobile.model.ProgramGameStatus;
import com.bralalia.android.thailand_tango.mobile.R;

import java.util.ArrayList;
import java.util.Collections;

public class AdServerDatabase extends SQLiteOpenHelper{
   	
  	/**
  	 * Lazily created singleton. The data methods below call instance.getReadableDatabase() or
  	 * getWritableDatabase(), so if this is still null when one of them runs, that call throws
  	 * NullPointerException.
  	 */
  	private static AdServerDatabase instance= null;

  	protected UserPreferences statsManager;

    /**
     * The three cache table statements are shared with onCreate. Their 'if not exists' clause lets
     * onUpgrade call onCreate again without failing on the tables it kept.
     */
    private static String loungeTableSql = "create table if not exists lounge_response_table (category text,response text)";

    private static String notificationTableSql = "create table if not exists notification_response_table (response text)";

    private static String searchSuggestionTableSql = "create table if not exists search_suggestion_table (suggestion text)";

    public AdServerDatabase(Context context) {
			// The database file name is fixed. The version is read from the SQLITE_DB_VERSION
			// integer resource, and a value higher than the stored one triggers onUpgrade on the
			// next open.
			super(context, "adserver.db", null, context.getResources().getInteger(R.integer.SQLITE_DB_VERSION));
			statsManager = UserPreferences.getInstance(context);
		}
  	   	
    public static AdServerDatabase getInstance(Context context) {
			if(instance == null) {
					instance = new AdServerDatabase(context);
			}
			
			return instance;
		}
			   
  	   /**
  	    * Strips single quotes from the program name and question, the same way
  	    * getProgramGameStatus does when it builds its selection, so a pair such as Tom's / it's is
  	    * stored and looked up as Toms / its. Returns the new row id, or -1 when the insert fails.
  	    * Rows are appended, not replaced, so repeat calls for one pair add more rows.
  	    */
  	   public long insertProgramGameStatus(String blockName,String question,String status,String buttonId){
  	        ContentValues cv = new ContentValues();
  	        cv.put("program_name", blockName.replace("'", ""));
   	        cv.put("question", question.replace("'", ""));
  	        cv.put("status", status);
  	        cv.put("button_id", buttonId);
  	       	  
  	        SQLiteDatabase db = instance.getWritableDatabase();
  	        return db.insert("program_gamification", null, cv);
  	    }

  	   /**
  	    * Looks up the row for a program and question pair, with quotes removed as on insert. When
  	    * a row matches, didPlay becomes true and status and button id come from columns 0 and 1,
  	    * in the order of the col array. With several matches, only the first row the cursor
  	    * returns is used.
  	    */
  	   public ProgramGameStatus getProgramGameStatus(String blockName,String question){
  		 SQLiteDatabase db = instance.getReadableDatabase();
  		 String[] col = new String[2];
  		 col[0] = "status";
  	 	 col[1] = "button_id";

  	     String selection = "program_name='"+blockName.replace("'", "")+"' AND question='"+question.replace("'", "")+"'";
  	     ProgramGameStatus programGameStatus = new ProgramGameStatus();
  	     Cursor cursor = db.query("program_gamification", col, selection, null, null, null, null);

  	     if (cursor != null) {
  	              cursor.moveToFirst();
  	              if (cursor.getCount() > 0) {
  	                  //Record exists
  	                  programGameStatus.setDidPlay(true);
  	                  programGameStatus.setStatus(cursor.getString(0));
  	                  programGameStatus.setButton_id(cursor.getString(1));
  	              }
  	              cursor.close();
  	         }else{
  	        	 programGameStatus.setDidPlay(false);
  	          }
  	         	return programGameStatus;
  	     }
  	   
  	   /**
  	    * Returns the response column of the first row, or null when the table is empty. The table
  	    * keeps one row because saveNotificationResponse updates instead of inserting once a row
  	    * exists.
  	    */
  	   public String getNotificationResponse() {
           SQLiteDatabase db =  instance.getReadableDatabase();
           Cursor cursor = db.query("notification_response_table", null, null, null, null, null, null);  
           String response = null;
           if (cursor != null) {  
               cursor.moveToFirst();  
                   if (cursor.getCount() > 0) {  
                       // Record exists  
                       response = cursor.getString(0);
                   }  
                   cursor.close();
               }  
       return response;          
           }
  	   
       /**
        * Returns the cached response for a category, or null when there is none. All columns are
        * selected, so index 1 is response in the declared order (category, response).
        */
       public String getLoungeResponse(String category) {  
           SQLiteDatabase db =  instance.getReadableDatabase();
           Cursor cursor = db.query("lounge_response_table", null, "category=?", new String[]{category}, null, null, null);  
           String response = null;
           if (cursor != null) {  
               cursor.moveToFirst();
               if (cursor.getCount() > 0) {  
                 // Record exists  
                   response = cursor.getString(1);
               }  
               cursor.close();
           }  
       return response;          
       }

      /**
       * Reads every stored suggestion and reverses the order the cursor produced them in. An empty
       * table gives an empty list, and the cursor is closed on both branches.
       */
      public ArrayList<String> getSearchSuggestions() {
          SQLiteDatabase db =  instance.getReadableDatabase();
          Cursor cursor = db.query("search_suggestion_table", null, null, null, null, null, null);
          ArrayList<String> suggestionList = new ArrayList<>();
          if (cursor.moveToFirst()) {
              do {
                  suggestionList.add(cursor.getString(0));
              } while (cursor.moveToNext());
              cursor.close();
          }else {
              cursor.close();
          }
          Collections.reverse(suggestionList);
          return suggestionList;
      }
       
       /**
        * Keeps a single notification response. It counts the rows, inserts when the count is 0,
        * and otherwise updates every row with the new value, so after the first save the table
        * still has one row. If the count query yields no row, nothing is written.
        */
       public void saveNotificationResponse(String response){
           ContentValues cv = new ContentValues();
           cv.put("response", response);
           SQLiteDatabase db =  instance.getReadableDatabase();
           Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM notification_response_table",null);
             if (cursor != null  &&  cursor.moveToFirst()){
                 if (cursor.getInt(0) == 0) {  
                     SQLiteDatabase database =  instance.getWritableDatabase();
                     database.insert("notification_response_table", null, cv);
                 } else {
                     SQLiteDatabase database =  instance.getWritableDatabase();
                     database.update("notification_response_table", cv, null, null);
                 }
              }    
             cursor.close();
       }
       
       public void saveLoungeResponse(String category,String response){
           ContentValues cv = new ContentValues();
           cv.put("category", category);
           cv.put("response", response);
           SQLiteDatabase db =  instance.getReadableDatabase();
           Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM lounge_response_table",null);
             if (cursor != null  &&  cursor.moveToFirst()){
                 if (cursor.getInt(0) == 0) {
                     SQLiteDatabase database =  instance.getWritableDatabase();
                     database.insert("lounge_response_table", null, cv);
                 } else {
                     SQLiteDatabase database =  instance.getWritableDatabase();
                     database.update("lounge_response_table", cv, null, null);
                 }
              }    
             cursor.close();
       }

      /**
       * Appends a row on each call. Duplicates are stored again, and getSearchSuggestions returns
       * all of them.
       */
      public void saveSearchSuggestion(String suggestion){
          ContentValues cv = new ContentValues();
          cv.put("suggestion", suggestion);
          SQLiteDatabase database =  instance.getWritableDatabase();
          database.insert("search_suggestion_table", null, cv);
      }
       
      @Override
		  public void onCreate(SQLiteDatabase db) {
			 Log.d("DatabaseManager", " DatabaseHelper OnCreate Method");
			 db.execSQL("create table if not exists game_details(add_id VARCHAR(50),gamelevel VARCHAR(50));");
             db.execSQL("create table if not exists program_gamification(program_name VARCHAR(50),question VARCHAR(100),status VARCHAR(50),button_id VARCHAR(150));");
             db.execSQL("create table if not exists app_user_program_ads_stat(stats VARCHAR(500));");
             db.execSQL(loungeTableSql);
             db.execSQL(notificationTableSql);
             db.execSQL(searchSuggestionTableSql);
		}
		

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS lounge_response_table");
            db.execSQL("DROP TABLE IF EXISTS notification_response_table");

            onCreate(db);
       }
}
