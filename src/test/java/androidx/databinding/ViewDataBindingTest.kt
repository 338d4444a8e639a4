package androidx.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * The binding classes' constructors read their views from mapBindings: the untagged root of a
 * hand-written layout in slot 0, views by id, "binding_N" tags, nothing from a nested binding;
 * and a requested rebind runs executeBindings on the main thread.
 */
@RunWith(RobolectricTestRunner::class)
class ViewDataBindingTest {

    class Binding(root: View, ids: SparseIntArray) : ViewDataBinding(null, root, 0) {
        val slots: Array<Any?> = mapBindings(null, root, 4, null, ids)
        var executed = 0
        var dirty = false

        init {
            setRootTag(root)
        }

        override fun setVariable(variableId: Int, value: Any?) = false
        override fun executeBindings() { dirty = false; executed++ }
        override fun invalidateAll() { dirty = true; requestRebind() }
        override fun hasPendingBindings() = dirty
        override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int) = false
    }

    @Test fun mapsRootIdsTagsAndRebinds() {
        val context = RuntimeEnvironment.getApplication()
        val root = FrameLayout(context)
        val title = TextView(context).apply { id = View.generateViewId() }
        val tagged = TextView(context).apply { tag = "binding_2" }
        val nested = FrameLayout(context)
        val nestedChild = TextView(context).apply { id = title.id + 1000 }
        nested.addView(nestedChild)
        listOf(title, tagged, nested).forEach(root::addView)
        Binding(nested, SparseIntArray())

        val ids = SparseIntArray().apply { put(title.id, 1); put(nestedChild.id, 3) }
        val binding = Binding(root, ids)

        assertSame(root, binding.slots[0])
        assertSame(title, binding.slots[1])
        assertSame(tagged, binding.slots[2])
        assertNull(binding.slots[3])
        assertSame(binding, DataBindingUtil.getBinding<Binding>(root))

        binding.invalidateAll()
        binding.invalidateAll()
        assertTrue(binding.hasPendingBindings())
        ShadowLooper.idleMainLooper()
        assertEquals(1, binding.executed)
    }
}
