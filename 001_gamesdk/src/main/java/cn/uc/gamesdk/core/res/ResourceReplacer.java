/*
 * A Resources subclass built from a given AssetManager; replace puts this instance into the base
 * context's mResources field by reflection, so later lookups through the app context use it.
 */
package cn.uc.gamesdk.core.res;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import cn.uc.gamesdk.lib.global.GlobalVars;

import java.lang.reflect.Field;

/**
 * 覆盖资源APK与主包的Resources，替换应用Context中原有的Resources
 */
public class ResourceReplacer extends Resources {

    @SuppressWarnings("deprecation")
    public ResourceReplacer(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }

    // 替换应用基础Context(ContextImpl)的mResources
    public void replace() throws Exception {
        Context context = GlobalVars.context.getApplicationContext();
        // Unwraps every ContextWrapper layer to reach the base context, which holds the field.
        while (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Looks only at the concrete class's own fields; a missing field throws to the caller.
        Field field = context.getClass().getDeclaredField("mResources");
        field.setAccessible(true);
        field.set(context, this);
    }
}
