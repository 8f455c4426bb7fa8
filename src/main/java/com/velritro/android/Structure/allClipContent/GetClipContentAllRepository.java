/*
 * Routes clip access from the view model to the Room DAO taken from the app database. The list
 * read returns LiveData directly. Writes go to fresh AsyncTasks so they run off the caller's
 * thread, and no result or error comes back. loadClipById is the exception: it calls the DAO
 * synchronously and blocks whatever thread calls it.
 */
package com.velritro.android.Structure.allClipContent;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.velritro.android.Structure.AppRoomDatabase;

import java.util.List;

class GetClipContentAllRepository {
    private GetClipContentAllDAO clipContentAllDAO;

    GetClipContentAllRepository(Application application){
        AppRoomDatabase db = AppRoomDatabase.getDatabase(application);
        clipContentAllDAO = db.clipContentAllDAO();
    }

    LiveData<List<GetClipContentAll.AllClip>> getAllClip(){
        return clipContentAllDAO.getAll();
    }

    GetClipContentAll.AllClip loadClipById(Integer aRelateId){
        return clipContentAllDAO.loadClipById(aRelateId);
    }

    void replace(GetClipContentAll.AllClip clip){
        // execute() queues work on AsyncTask's serial executor, so a replace followed by deleteAll
        // runs in that order.
        new insertAsyncTask(clipContentAllDAO).execute(clip);
    }

    void deleteAll(){
        new deleteAllAsyncTask(clipContentAllDAO).execute();
    }

    private class deleteAllAsyncTask extends AsyncTask<Void, Void, Void> {
        GetClipContentAllDAO clipContentAllDAO;

        deleteAllAsyncTask(GetClipContentAllDAO dao){
            this.clipContentAllDAO = dao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            clipContentAllDAO.deleteAll();
            return null;
        }
    }

    private class insertAsyncTask extends AsyncTask<GetClipContentAll.AllClip,Void,Void>{
        GetClipContentAllDAO clipContentAllDAO;

        insertAsyncTask(GetClipContentAllDAO dao) {
            this.clipContentAllDAO = dao;
        }

        @Override
        protected Void doInBackground(GetClipContentAll.AllClip... clips) {
            // Only clips[0] is written; replace always passes exactly one clip.
            clipContentAllDAO.replace(clips[0]);
            return null;
        }
    }
}
