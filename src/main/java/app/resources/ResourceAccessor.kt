/*
 * Uses one class for several unrelated helpers, with three untyped fields whose meaning depends on
 * which constructor built the instance. The helpers cover ViewModel lookup, styled attribute
 * reading, last known location, widget measuring and content URIs. Each method casts the fields to
 * the types its own constructor stored. Calling a method on an instance built by a different
 * constructor makes that cast fail. Only tertiary can change after construction: loadFont fills it
 * lazily.
 */
package app.resources

import android.content.ClipDescription
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import resource.ResourceCache
import result.ResultHolder
import content.ContentSource
import widgets.Widget
import widgets.WidgetContainer
import measure.MeasureState
import layout.LayoutPass
import font.FontLoader

class ResourceAccessor : ContentSource, ResultHolder {

    val primary: Any?
    val secondary: Any?
    var tertiary: Any? = null

    companion object {
        var sharedInstance: ResourceAccessor? = null

        /**
         * defStyleRes is passed as 0, so defaults come only from set and the theme attribute
         * defStyleAttr.
         */
        fun obtain(context: Context, set: AttributeSet?, attrs: IntArray, defStyleAttr: Int): ResourceAccessor {
            // The TypedArray is held in secondary and must be released with recycle once reading
            // is done.
            return ResourceAccessor(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0))
        }
    }

    /**
     * The default extras kept in tertiary are copied, never mutated, each time obtainViewModel
     * creates a model.
     */
    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, defaultCreationExtras: CreationExtras) {
        primary = store
        secondary = factory
        tertiary = defaultCreationExtras
    }

    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory) : this(store, factory, CreationExtras.Empty)

    /**
     * Stores a CopyOnWriteArrayList and a HashMap next to the runnable; none of the methods here
     * read these three fields as those types.
     */
    constructor(runnable: Runnable) {
        secondary = java.util.concurrent.CopyOnWriteArrayList<Any?>()
        tertiary = HashMap<Any?, Any?>()
        primary = runnable
    }

    /**
     * tertiary stays null here, which lets loadFont later install its TypedValue there.
     */
    constructor(context: Context, typedArray: TypedArray) {
        primary = context
        secondary = typedArray
    }

    constructor(context: Context, locationManager: LocationManager) {
        primary = context
        secondary = locationManager
        tertiary = TwilightState()
    }

    /**
     * secondary is one MeasureState that measureWidget reuses on every call, and tertiary is the
     * container that restoreLayout refreshes.
     */
    constructor(container: WidgetContainer) {
        primary = ArrayList<Any?>()
        secondary = MeasureState()
        tertiary = container
    }

    /**
     * The key is built from the canonical name, so class a.B maps to
     * "androidx.lifecycle.ViewModelProvider.DefaultKey:a.B". Local and anonymous classes have no
     * canonical name and are rejected.
     */
    fun getViewModel(viewModelClass: Class<*>): ViewModel {
        val canonicalName = viewModelClass.canonicalName ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        return obtainViewModel(viewModelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName")
    }

    /**
     * Returns the model stored under key when it is an instance of viewModelClass. Otherwise it
     * creates a model through the factory and stores it. A missing entry counts as "not an
     * instance", because isInstance(null) is false.
     */
    @Suppress("UNCHECKED_CAST")
    fun obtainViewModel(viewModelClass: Class<*>, key: String): ViewModel {
        val store = this.primary as ViewModelStore
        val viewModel = store.get(key) as ViewModel?
        if (!viewModelClass.isInstance(viewModel)) {
            val extras = MutableCreationExtras(this.tertiary as CreationExtras)
            // The key is added to the extras so that the factory can see which key the model will
            // be stored under.
            extras[ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY] = key
            // AbstractMethodError is thrown by a factory that lacks the two-argument create, so
            // the one-argument form is used instead.
            val newViewModel: ViewModel = try {
                (this.secondary as ViewModelProvider.Factory).create(viewModelClass as Class<ViewModel>, extras)
            } catch (e: AbstractMethodError) {
                (this.secondary as ViewModelProvider.Factory).create(viewModelClass as Class<ViewModel>)
            }
            // Any entry already under this key, even one of another class, is replaced.
            store.put(key, newViewModel)
            return newViewModel
        } else {
            val factory = this.secondary as ViewModelProvider.Factory
            // Called only on the reuse path, never for a model that was just created.
            if (factory is ViewModelProvider.OnRequeryFactory) {
                factory.onRequery(viewModel!!)
            }
            if (viewModel == null) {
                throw NullPointerException("null cannot be cast to non-null type T of androidx.lifecycle.ViewModelProvider.get")
            }
            return viewModel
        }
    }

    override fun reset() {
    }

    /**
     * These accessors just cast the fields; no constructor shown here stores a Uri or a
     * ClipDescription in them.
     */
    override fun getContentUri(): Uri? = tertiary as Uri?

    override fun getDataUri(): Uri? = primary as Uri?

    override fun getFallback(): Any? = null

    override fun getClipDescription(): ClipDescription = secondary as ClipDescription

    fun getBoolean(index: Int, defValue: Boolean): Boolean {
        return (secondary as TypedArray).getBoolean(index, defValue)
    }

    /**
     * The id is tried through ContextCompat first. The TypedArray's own lookup is used when there
     * is no value, the id is 0, or ContextCompat returns null.
     */
    fun getColorStateList(index: Int): ColorStateList? {
        val typedArray = secondary as TypedArray
        if (typedArray.hasValue(index)) {
            val resourceId = typedArray.getResourceId(index, 0)
            if (resourceId != 0) {
                val colorStateList = ContextCompat.getColorStateList(primary as Context, resourceId)
                if (colorStateList != null) {
                    return colorStateList
                }
            }
        }
        // Reached when the index has no value, holds no resource reference, or ContextCompat gave
        // null.
        return typedArray.getColorStateList(index)
    }

    fun getDimensionPixelOffset(index: Int, defValue: Int): Int {
        return (secondary as TypedArray).getDimensionPixelOffset(index, defValue)
    }

    fun getDimensionPixelSize(index: Int, defValue: Int): Int {
        return (secondary as TypedArray).getDimensionPixelSize(index, defValue)
    }

    fun getDrawable(index: Int): Drawable? {
        val typedArray = secondary as TypedArray
        if (typedArray.hasValue(index)) {
            val resourceId = typedArray.getResourceId(index, 0)
            if (resourceId != 0) {
                // Unlike getColorStateList, a null from ContextCompat is returned as is,
                // without falling back.
                return ContextCompat.getDrawable(primary as Context, resourceId)
            }
        }
        // Reached when there is no value or the value is not a resource reference, which makes
        // getResourceId return 0.
        return typedArray.getDrawable(index)
    }

    fun getInt(index: Int, defValue: Int): Int {
        return (secondary as TypedArray).getInt(index, defValue)
    }

    fun getResourceId(index: Int, defValue: Int): Int {
        return (secondary as TypedArray).getResourceId(index, defValue)
    }

    fun getString(index: Int): String? {
        return (secondary as TypedArray).getString(index)
    }

    fun getText(index: Int): CharSequence? {
        return (secondary as TypedArray).getText(index)
    }

    fun hasValue(index: Int): Boolean {
        return (secondary as TypedArray).hasValue(index)
    }

    /**
     * Must be the last call on this instance, because every attribute getter reads the same
     * TypedArray.
     */
    fun recycle() {
        (secondary as TypedArray).recycle()
    }

    /**
     * Unlike getDrawable, there is no TypedArray fallback: a missing value or a non-reference
     * value yields null. The cache object is locked for the duration of the lookup.
     */
    fun getCachedDrawable(id: Int): Drawable? {
        if ((secondary as TypedArray).hasValue(id)) {
            val resourceId = (secondary as TypedArray).getResourceId(id, 0)
            if (resourceId != 0) {
                val cache = ResourceCache.get()
                val context = primary as Context
                synchronized(cache) {
                    return cache.resourceManager.getDrawable(context, resourceId, true)
                }
            }
        }
        return null
    }

    /**
     * Returns null when the attribute holds no font resource or the context is restricted.
     */
    fun loadFont(id: Int, style: Int, callback: ResourcesCompat.FontCallback?): Typeface? {
        val resourceId = (secondary as TypedArray).getResourceId(id, 0)
        if (resourceId == 0) {
            return null
        }
        // The TypedValue is created once and then reused as scratch space by every later loadFont
        // call on this instance.
        if (this.tertiary == null) {
            this.tertiary = TypedValue()
        }
        val context = primary as Context
        val typedValue = this.tertiary as TypedValue
        return if (!context.isRestricted) FontLoader.loadFont(context, resourceId, typedValue, style, callback, true, false) else null
    }

    /**
     * A disabled provider yields null. Any exception, such as a SecurityException when the
     * location permission is missing, is logged and also yields null.
     */
    fun getLastKnownLocation(provider: String): Location? {
        try {
            if ((secondary as LocationManager).isProviderEnabled(provider)) {
                return (secondary as LocationManager).getLastKnownLocation(provider)
            }
        } catch (e: Exception) {
            Log.d("TwilightManager", "Failed to get last known location", e)
        }
        return null
    }

    /**
     * Copies the widget's behaviors and size into the shared MeasureState and lets layoutPass
     * measure it. The results are then written back to the widget. The return value is whatever
     * needsMeasure layoutPass left in the state, since it is cleared to false first.
     */
    fun measureWidget(layoutPass: LayoutPass, widget: Widget, isRoot: Boolean): Boolean {
        val measureState = secondary as MeasureState
        val dimensionBehaviors = widget.dimensionBehaviors
        measureState.widthBehavior = dimensionBehaviors[0]
        measureState.heightBehavior = dimensionBehaviors[1]
        measureState.width = widget.getWidth()
        measureState.height = widget.getHeight()
        measureState.needsMeasure = false
        measureState.isRoot = isRoot
        val widthMatchesConstraint = measureState.widthBehavior == 3
        val heightMatchesConstraint = measureState.heightBehavior == 3
        val widthUsesRatio = widthMatchesConstraint && widget.dimensionRatio > 0.0f
        val heightUsesRatio = heightMatchesConstraint && widget.dimensionRatio > 0.0f
        val limits = widget.dimensionBehaviorsCopy
        // Example: widthBehavior 3, dimensionRatio 1.5 and dimensionBehaviorsCopy[0] == 4 make
        // layoutPass see widthBehavior 1. The widget's own behaviors are not changed.
        if (widthUsesRatio && limits[0] == 4) {
            measureState.widthBehavior = 1
        }
        if (heightUsesRatio && limits[1] == 4) {
            measureState.heightBehavior = 1
        }
        layoutPass.measure(widget, measureState)
        widget.setWidth(measureState.measuredWidth)
        widget.setHeight(measureState.measuredHeight)
        widget.hasBaseline = measureState.measuredHasBaseline
        widget.baselineDistance = measureState.measuredBaseline
        // This overwrites the assignment two lines above, so the final flag is true only when
        // measuredBaseline is above 0.
        widget.hasBaseline = measureState.measuredBaseline > 0
        // Cleared so that the shared state does not carry the root flag into the next call.
        measureState.isRoot = false
        return measureState.needsMeasure
    }

    /**
     * Padding is zeroed while the new size is set, then restored with negatives clamped to 0, e.g.
     * -5 becomes 0. The container refreshed afterwards is the one held in tertiary, which need not
     * be layout.
     */
    fun restoreLayout(layout: WidgetContainer, width: Int, height: Int) {
        val paddingWidthPrev = layout.paddingWidth
        val paddingHeightPrev = layout.paddingHeight
        layout.paddingWidth = 0
        layout.paddingHeight = 0
        layout.setWidth(width)
        layout.setHeight(height)
        layout.paddingWidth = if (paddingWidthPrev < 0) 0 else paddingWidthPrev
        layout.paddingHeight = if (paddingHeightPrev < 0) 0 else paddingHeightPrev
        (tertiary as WidgetContainer).updateHierarchy()
    }
}
