/*
 * Checks that the single Tingkeling application also serves as WeatherApplication's context, and
 * that it sets up the shared SDK objects and the image loader.
 */
package co.dorvevio.tingkeling;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weather.spt.app.WeatherApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void bothFamiliesAreSetUpByTheOneApplication() {
        Tingkeling app = (Tingkeling) RuntimeEnvironment.getApplication();
        // Both static accessors must return the instance Robolectric created.
        assertSame(app, Tingkeling.getInstance());
        assertSame(app, WeatherApplication.getAppContext());
        assertNotNull(WeatherApplication.sdkManager);
        assertNotNull(WeatherApplication.wxApi);
        // The map key is read as this exact literal.
        assertEquals("YOUR_TENCENT_MAP_KEY", WeatherApplication.tencentMapKey);
        assertTrue(ImageLoader.getInstance().isInited());
        // No offer yet: the resource default.
        assertEquals(app.getString(R.string.default_offer), app.getOffer());
        // The akey stays empty until registration writes one.
        assertEquals("", app.getAkey());
    }
}
