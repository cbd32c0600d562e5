/*
 * Binds ApiReservation rows for an owner's view, one item_reservation_owner layout per row. It
 * uses CustomerReservationAdapter's diff callback, so updates follow the same identity and content
 * checks. updateReservations copies the incoming list before submitList, so the differ always
 * receives a new list object and later changes to the caller's list do not reach the adapter. Each
 * bind formats the code, guest, listing name, dates, total and status, and sets a click that
 * passes the row's reservation to the callback.
 */
package com.example.myapplication.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.example.myapplication.R
import com.example.myapplication.data.api.models.ApiReservation
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Reservations on the owner's listings, with the guest's name; the dashboards show them.
 */
class OwnerReservationAdapter(
    private val onReservationClick: (ApiReservation) -> Unit
) : ListAdapter<ApiReservation, OwnerReservationAdapter.ReservationViewHolder>(
    CustomerReservationAdapter.ReservationDiffCallback()
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReservationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_reservation_owner, parent, false)
        return ReservationViewHolder(view)
    }

    override fun onBindViewHolder(holder: ReservationViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    fun updateReservations(reservations: List<ApiReservation>) {
        submitList(reservations.toList())
    }

    inner class ReservationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textViewReservationCode: TextView = itemView.findViewById(R.id.textViewReservationCode)
        private val textViewGuestName: TextView = itemView.findViewById(R.id.textViewGuestName)
        private val textViewPropertyTitle: TextView = itemView.findViewById(R.id.textViewPropertyTitle)
        private val textViewDates: TextView = itemView.findViewById(R.id.textViewDates)
        private val textViewTotalPrice: TextView = itemView.findViewById(R.id.textViewTotalPrice)
        private val textViewStatus: TextView = itemView.findViewById(R.id.textViewStatus)

        fun bind(reservation: ApiReservation) {
            textViewReservationCode.text = "Code: ${reservation.reservation_code}"
            textViewGuestName.text = reservation.guest_name
            // A reservation without a listing still binds, with a fixed title.
            textViewPropertyTitle.text = reservation.listing?.name ?: "Unknown Property"

            // A date that does not parse shows as the server sent it.
            val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // Each date is parsed as yyyy-MM-dd and reformatted, e.g. 2026-12-20 becomes Dec 20,
            // 2026. A parse that throws or gives null keeps the raw string. Month names follow the
            // device locale.
            val dateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
            val dates = listOf(reservation.start_date, reservation.end_date).map { date ->
                runCatching { dateFormat.format(inputFormat.parse(date)!!) }.getOrDefault(date)
            }
            // Start and end are joined with a spaced dash, giving for example Dec 20, 2026 - Dec
            // 22, 2026.
            textViewDates.text = dates.joinToString(" - ")

            // The total always has two decimals and no grouping, so 5000.0 shows as ₱5000.00.
            // String.format uses the default locale, so the decimal mark follows the device.
            textViewTotalPrice.text = "₱${String.format("%.2f", reservation.total_price)}"

            // Only the first character is raised, so confirmed shows as Confirmed and the rest
            // stays as sent.
            textViewStatus.text = reservation.status.replaceFirstChar { it.uppercase() }
            // The status is lower-cased before matching, so any casing picks the same background.
            // Any status other than the three named here gets the pending background.
            textViewStatus.setBackgroundResource(
                when (reservation.status.lowercase()) {
                    "confirmed", "completed" -> R.drawable.bg_status_confirmed
                    "cancelled" -> R.drawable.bg_status_cancelled
                    else -> R.drawable.bg_status_pending
                }
            )

            // The listener is set again on every bind, so a recycled row reports the reservation
            // it now shows.
            itemView.setOnClickListener {
                onReservationClick(reservation)
            }
        }
    }
}
