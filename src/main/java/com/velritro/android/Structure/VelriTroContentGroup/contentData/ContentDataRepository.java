/*
 * Wraps ContentDataDAO for the view model. Reads return Room LiveData directly, while replace and
 * delete are handed to AsyncTask instances so that the blocking DAO calls run off the calling
 * thread.
 */
package com.velritro.android.Structure.VelriTroContentGroup.contentData;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.velritro.android.Structure.AppRoomDatabase;
import com.velritro.android.Structure.VelriTroContentGroup.GetVelriTroContentGroup.ContentData;

import java.util.List;

public class ContentDataRepository {

    private ContentDataDAO dataDAO;

    public ContentDataRepository(Application application) {
        AppRoomDatabase db = AppRoomDatabase.getDatabase(application);
        dataDAO = db.contentDataDAO();
    }

    LiveData<List<ContentData>> getAllContent() {
        return dataDAO.getAll();
    }

    void replace(ContentData content) {
        // AsyncTask.execute runs tasks one at a time on a shared background thread, so a delete
        // followed by a replace runs in that order; this call returns before the write finishes.
        new insertAsyncTask(dataDAO).execute(content);
    }

    void delete() {
        new deleteAllAsyncTask(dataDAO).execute();
    }

    private class insertAsyncTask extends AsyncTask<ContentData, Void, Void> {

        ContentDataDAO dao;

        public insertAsyncTask(ContentDataDAO dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(ContentData... contentDatas) {
            // Only the first argument is written; replace always passes exactly one.
            dao.replace(contentDatas[0]);
            return null;
        }
    }

    private class deleteAllAsyncTask extends AsyncTask<Void, Void, Void> {

        ContentDataDAO dao;

        deleteAllAsyncTask(ContentDataDAO dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.deleteAll();
            return null;
        }
    }
}
