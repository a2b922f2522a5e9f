/*
 * Covers ResourceAccessor's roles: getting view models through a store and factory, reading styled
 * attributes, guarded last-known location, and widget measurement through a LayoutPass. The
 * Factory subclass records the creation extras and the requeried model, so tests can see what the
 * accessor passed it. seen holds the last text a pass or override wrote.
 */
package app.resources;

import static android.location.LocationManager.GPS_PROVIDER;
import static androidx.lifecycle.ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.R.attr;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.*;
import androidx.lifecycle.*;
import androidx.lifecycle.viewmodel.*;
import layout.LayoutPass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import widgets.*;

@RunWith(RobolectricTestRunner.class)
public class ResourceAccessorTest {
    public static class Model extends ViewModel {}

    static class Factory extends ViewModelProvider.OnRequeryFactory implements ViewModelProvider.Factory {
        CreationExtras extras;
        ViewModel requeried;
        public <T extends ViewModel> T create(Class<T> c) { return c.cast(new Model()); }
        public <T extends ViewModel> T create(Class<T> c, CreationExtras e) { extras = e; return create(c); }
        public void onRequery(ViewModel model) { requeried = model; }
    }

    final Context context = RuntimeEnvironment.getApplication();
    final ViewModelStore store = new ViewModelStore();
    final Factory factory = new Factory();
    final String[] seen = {null};

    @Test public void providesViewModel() {
        var extraKey = new CreationExtras.Key<String>() {};
        var extras = new MutableCreationExtras();
        extras.set(extraKey, "extra");
        var accessor = new ResourceAccessor(store, factory, extras);
        var model = accessor.getViewModel(Model.class);
        // The default key is a fixed prefix, a colon and the class's canonical name.
        String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:app.resources.ResourceAccessorTest.Model";
        assertEquals(key + " extra", factory.extras.get(VIEW_MODEL_KEY) + " " + factory.extras.get(extraKey));
        assertSame(model, store.get(key));
        // A second request returns the stored model and hands it to onRequery instead of creating
        // another.
        assertSame(model, accessor.getViewModel(Model.class));
        assertSame(model, factory.requeried);
    }

    @Test public void viewModelKeyFallbackAndRefusal() {
        // An explicit key is used as given, both in the store and in the extras.
        assertSame(new ResourceAccessor(store, factory).obtainViewModel(Model.class, "k"), store.get("k"));
        assertEquals("k", factory.extras.get(VIEW_MODEL_KEY));
        // A factory whose two-argument create throws AbstractMethodError still yields a model
        // through the one-argument create.
        var legacy = new Factory() {
            public <T extends ViewModel> T create(Class<T> c, CreationExtras e) { throw new AbstractMethodError(); }
        };
        assertNotNull(new ResourceAccessor(store, legacy).getViewModel(Model.class));
        var anonymous = new ViewModel() {}.getClass();
        // An anonymous class has no canonical name to build a default key from, so it is refused.
        assertThrows(IllegalArgumentException.class, () -> new ResourceAccessor(store, factory).getViewModel(anonymous));
    }

    @Test public void readsStyledAttributes() {
        // Indexes into attrs: 0 enabled, 1 textSize, 2 textColor, 3 textColorHint, 4 text, 5
        // maxLines. textSize is never set.
        int[] attrs = {attr.enabled, attr.textSize, attr.textColor, attr.textColorHint, attr.text, attr.maxLines};
        var set = Robolectric.buildAttributeSet().addAttribute(attr.enabled, "false")
                .addAttribute(attr.textColor, "@android:color/black").addAttribute(attr.textColorHint, "#ff0000ff")
                .addAttribute(attr.text, "hi").addAttribute(attr.maxLines, "3").build();
        var a = ResourceAccessor.Companion.obtain(context, set, attrs, 0);
        // The unset textSize reports no value, and the false enabled attribute overrides the true
        // default.
        assertEquals("hi hi true false 3 false", a.getString(4) + " " + a.getText(4) + " " + a.hasValue(5) + " "
                + a.hasValue(1) + " " + a.getInt(5, 0) + " " + a.getBoolean(0, true));
        // The color reference keeps its resource id and resolves to black as a color list, a
        // drawable and a cached drawable. The literal hint gives blue.
        assertEquals(android.R.color.black, a.getResourceId(2, 0));
        assertEquals(Color.BLACK, a.getColorStateList(2).getDefaultColor());
        assertEquals(Color.BLUE, a.getColorStateList(3).getDefaultColor());
        assertEquals(Color.BLACK, ((ColorDrawable) a.getDrawable(2)).getColor());
        assertEquals(Color.BLACK, ((ColorDrawable) a.getCachedDrawable(2)).getColor());
        assertNull(a.getCachedDrawable(1));
        assertNull(a.loadFont(1, 0, null));
        a.recycle();
        assertThrows(RuntimeException.class, () -> a.getString(4));
    }

    @Test public void lastKnownLocationOnlyWhenReadable() {
        var manager = context.getSystemService(LocationManager.class);
        // A last known location is returned only while its provider is enabled. A
        // SecurityException from the enabled check gives null.
        shadowOf(manager).setLastKnownLocation(GPS_PROVIDER, new Location(GPS_PROVIDER));
        shadowOf(manager).setProviderEnabled(GPS_PROVIDER, true);
        var accessor = new ResourceAccessor(context, manager);
        assertNotNull(accessor.getLastKnownLocation(GPS_PROVIDER));
        shadowOf(manager).setProviderEnabled(GPS_PROVIDER, false);
        assertNull(accessor.getLastKnownLocation(GPS_PROVIDER));
        var denied = new LocationManager(context, new ILocationManager.Default()) {
            @Override public boolean isProviderEnabled(String provider) { throw new SecurityException(); }
        };
        assertNull(new ResourceAccessor(context, denied).getLastKnownLocation(GPS_PROVIDER));
    }

    @Test public void measuresWidget() {
        var widget = new Widget();
        widget.setWidth(10);
        // Worked example: width behavior 3, with copy entry 4 and a nonzero ratio, reaches the
        // pass as 1. Height behavior 2 passes unchanged, and width 10 passes through.
        widget.dimensionBehaviors = new int[]{3, 2};
        widget.dimensionBehaviorsCopy = new int[]{4, 4};
        widget.dimensionRatio = 1.5f;
        assertTrue(new ResourceAccessor(new WidgetContainer()).measureWidget((w, s) -> {
            seen[0] = s.widthBehavior + " " + s.heightBehavior + " " + s.width + " " + s.isRoot;
            s.measuredHeight = 40; s.measuredBaseline = 5; s.needsMeasure = true;
        }, widget, true));
        assertEquals("1 2 10 true", seen[0]);
        // The pass's measured height and baseline are copied onto the widget, and setting
        // needsMeasure makes the call return true.
        assertEquals("40 true 5", widget.getHeight() + " " + widget.hasBaseline + " " + widget.baselineDistance);
    }

    @Test public void ratioBaselineAndRestoreRules() {
        var root = new WidgetContainer();
        var child = new Widget();
        root.children.add(child);
        var accessor = new ResourceAccessor(root);
        var widget = new Widget();
        widget.dimensionBehaviors = new int[]{3, 3};
        widget.dimensionBehaviorsCopy = new int[]{0, 4};
        LayoutPass pass = (w, s) -> { seen[0] = s.widthBehavior + " " + s.heightBehavior; s.measuredHasBaseline = true; };
        // With no ratio both behaviors pass as 3, and setting only measuredHasBaseline leaves
        // hasBaseline false.
        accessor.measureWidget(pass, widget, false);
        assertEquals("3 3", seen[0]);
        assertFalse(widget.hasBaseline);
        widget.dimensionRatio = 2f;
        // With ratio 2, only the height, whose copy entry is 4, changes from 3 to 1.
        accessor.measureWidget(pass, widget, false);
        assertEquals("3 1", seen[0]);
        var layout = new WidgetContainer() {
            @Override public void setWidth(int width) { seen[0] = paddingWidth + " " + paddingHeight; super.setWidth(width); }
        };
        layout.paddingWidth = -5;
        layout.paddingHeight = 7;
        // Inside setWidth both paddings read 0. Afterwards the height padding of 7 is back, the
        // width padding of -5 stays 0, and the size is 50 by 60.
        accessor.restoreLayout(layout, 50, 60);
        assertEquals("0 0 / 0 7 / 50 60", seen[0] + " / " + layout.paddingWidth + " " + layout.paddingHeight
                + " / " + layout.getWidth() + " " + layout.getHeight());
        // By the end, the root's child has the root as its parent.
        assertSame(root, child.parent);
    }
}
