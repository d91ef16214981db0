/*
 * Application entry point that adds a React Native host on top of MainApp's startup work. The host
 * lists the native packages that JavaScript can call, names the JS entry module and is returned
 * from getReactNativeHost. onCreate runs MainApp's initialisation first and then sets up SoLoader
 * for native library loading.
 */
package com.brilezo;

import com.BV.LinearGradient.LinearGradientPackage;
import com.GarveVo.GarveVoPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.brilezo.base.MainApp;
import com.brilezo.video.VideoReactPackage;
import com.hzl.pulltorefresh.RefreshReactPackage;
import com.imagepicker.ImagePickerPackage;
import com.oblador.vectoricons.VectorIconsPackage;
import com.rnfs.RNFSPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends MainApp implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, the host uses the bundled JavaScript and not a
            // development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Each package exposes native modules or views to JavaScript, and MainReactPackage
            // supplies the core set; JS code that needs a module not in this list fails at
            // runtime.
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new RNFSPackage(),
                    new GarveVoPackage(),
                    new ImagePickerPackage(),
                    new RefreshReactPackage(),
                    new RNGestureHandlerPackage(),
                    new ReanimatedPackage(),
                    new VectorIconsPackage(),
                    new LinearGradientPackage(),
                    new VideoReactPackage()
            );
        }

        @Override
        protected String getJSMainModuleName() {
            // Name of the JavaScript entry module that the host loads.
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate, so all of MainApp's setup comes before SoLoader; false means
        // native libraries are not loaded through exopackage.
        SoLoader.init(this, /* native exopackage */ false);
    }
}
