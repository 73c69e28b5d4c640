/*
 * Holds the application and hands it out as the Context that AppModuleContextFactory supplies to
 * the graph.
 */
package fi.lanvivia;

import android.content.Context;

public class AppModule {

    /** Android context */
    private LanviViaApplication application;

    public AppModule(LanviViaApplication application){
        this.application = application;
    }

    public Context getContext(){
        return application;
    }
}
