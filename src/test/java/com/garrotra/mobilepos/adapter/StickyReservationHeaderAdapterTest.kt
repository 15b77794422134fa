/*
 * Checks under Robolectric how StickyReservationHeaderAdapter turns a mixed list into rows:
 * DateHeader and any other non-booking item get the header holder, while OnlineReservation and
 * Reservation get booking rows. Each test builds the adapter from a list and a click callback,
 * then creates and binds holders by hand through holderAt. The colour test rebinds one holder
 * after swapping the list with notifyBookingList and flipping isFromReservationHistory, so every
 * bind must reset the tint and text colours.
 */
package com.garrotra.mobilepos.adapter

import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.DateHeader
import com.garrotra.mobilepos.data.model.OnlineReservation
import com.garrotra.mobilepos.data.model.Reservation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StickyReservationHeaderAdapterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val parent = FrameLayout(context)
    private val online = OnlineReservation("Ana Ruiz", "14 Dec 19:30", 4, "Confirmed")
    /**
     * Walk-in booking with null diners, which shows that a null count is bound as the text "null".
     */
    private val walkIn = Reservation("Bo Chen", "14 Dec 20:00", null)

    /** Creates and binds the holder for a position, as RecyclerView does. */
    private fun holderAt(adapter: StickyReservationHeaderAdapter, position: Int): RecyclerView.ViewHolder {
        // The view type decides which holder class comes back, so callers cast the result to the
        // kind they expect for that position.
        val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position))
        adapter.onBindViewHolder(holder, position)
        return holder
    }

    /**
     * The three TextViews of a booking row, in name, date-time and guests order, matching the
     * expected string lists below.
     */
    private fun rowTexts(row: StickyReservationHeaderAdapter.ViewHolderDate) = listOf(row.name, row.txtDateTime, row.guests)

    private fun color(id: Int) = ContextCompat.getColor(context, id)

    @Test
    fun listsBookingsUnderDateHeaders() {
        val adapter = StickyReservationHeaderAdapter(listOf(DateHeader("Mon 14 Dec"), online, walkIn, "other"), onItemClicked = {})

        assertEquals(4, adapter.itemCount)
        val header = holderAt(adapter, 0) as StickyReservationHeaderAdapter.DateHeaderViewHolder
        assertEquals("Mon 14 Dec", header.tvDateHeader.text.toString())
        val first = holderAt(adapter, 1) as StickyReservationHeaderAdapter.ViewHolderDate
        assertEquals(listOf("Ana Ruiz", "14 Dec 19:30", "4"), rowTexts(first).map { it.text.toString() })
        val second = holderAt(adapter, 2) as StickyReservationHeaderAdapter.ViewHolderDate
        assertEquals(listOf("Bo Chen", "14 Dec 20:00", "null"), rowTexts(second).map { it.text.toString() })
        // A plain String is neither a header nor a booking, yet it still gets the header holder,
        // so unknown items fall to that view type.
        assertTrue(holderAt(adapter, 3) is StickyReservationHeaderAdapter.DateHeaderViewHolder)
    }

    @Test
    fun coloursRowsByKindStatusAndScreen() {
        // A mixed-case status still gets the pending colours, so the status check ignores case.
        val pending = OnlineReservation("Cy", "15 Dec 18:00", 2, "pENDING")
        // (booking, history screen, tint, text colour); one holder is rebound throughout, as when recycled.
        val cases = listOf(
            Triple(pending, false, R.color.mustered_yellow to R.color.black),
            Triple(pending, true, R.color.mustered_yellow to R.color.black),
            Triple(online, false, R.color.chip_green_color to R.color.white),
            Triple(online, true, R.color.white to R.color.black),
            Triple(walkIn, false, R.color.disabled_color to R.color.white),
            Triple(walkIn, true, R.color.white to R.color.black),
        )
        val adapter = StickyReservationHeaderAdapter(listOf(pending), onItemClicked = {})
        val holder = adapter.onCreateViewHolder(parent, StickyReservationHeaderAdapter.VIEW_TYPE_LIST_ITEM)
            as StickyReservationHeaderAdapter.ViewHolderDate
        for ((booking, history, colours) in cases) {
            adapter.notifyBookingList(listOf(booking))
            // This is set before binding because the expected colours depend on it at bind time.
            adapter.isFromReservationHistory = history
            adapter.onBindViewHolder(holder, 0)
            val case = "$booking history=$history"
            // backgroundTintList must be non-null after every bind, and its default colour is
            // compared to the resolved colour resource.
            assertEquals(case, color(colours.first), holder.llBookingMain.backgroundTintList!!.defaultColor)
            for (text in rowTexts(holder)) {
                assertEquals(case, color(colours.second), text.currentTextColor)
            }
        }
    }

    @Test
    fun tapOnBookingRowHandsBookingToCallback() {
        val clicked = mutableListOf<Any>()
        val adapter = StickyReservationHeaderAdapter(listOf(online, walkIn), onItemClicked = { clicked.add(it) })

        // Clicking position 1 before position 0 shows that the callback receives the item at the
        // clicked holder's position, not the head of the list.
        holderAt(adapter, 1).itemView.performClick()
        holderAt(adapter, 0).itemView.performClick()

        assertEquals(2, clicked.size)
        // assertSame checks that the very object from the list is passed.
        assertSame(walkIn, clicked[0])
        assertSame(online, clicked[1])
    }

    @Test
    fun notifyBookingListReplacesListAndNotifies() {
        val adapter = StickyReservationHeaderAdapter(listOf(DateHeader("Mon 14 Dec"), online), onItemClicked = {})
        var changes = 0
        // This counts whole-list change notifications, and item-range notifications do not reach
        // onChanged().
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                changes++
            }
        })

        adapter.notifyBookingList(listOf(walkIn))

        assertEquals(1, changes)
        // The old header and booking are gone, so the list is replaced, not appended to.
        assertEquals(1, adapter.itemCount)
        val row = holderAt(adapter, 0) as StickyReservationHeaderAdapter.ViewHolderDate
        assertEquals("Bo Chen", row.name.text.toString())
    }
}
