package com.galritec.confesster;

import android.app.Application;

import com.galritec.confesster.db.DatabaseConnection;
import com.galritec.confesster.ga.GATracker;

/**
 * Initializes the analytics tracker and the database connection once per process.
 */
public class ConfessterApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GATracker.initializeInstance(this);
        DatabaseConnection.initializeInstance(this);
    }
}
