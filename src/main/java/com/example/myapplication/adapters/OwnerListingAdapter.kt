/*
 * Binds an owner's property listings to list rows, each with an edit and a delete button. Every
 * row shows the title, city and province, a price read from the listing's `details` map according
 * to its type, a status label and background, the creation date and the first image. `ListAdapter`
 * passes each item to `ListingViewHolder.bind`, which also wires the row tap and both buttons to
 * the three callbacks given to the adapter. `ListingDiffCallback` matches rows by `id` and
 * compares contents with `equals` when a new list is submitted through `updateListings`.
 */
package com.example.myapplication.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.myapplication.R
import com.example.myapplication.data.api.models.ApiListing
import com.google.android.material.button.MaterialButton
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The three callbacks are kept separately, so a row tap, an edit tap and a delete tap can each be
 * handled differently by the caller.
 */
class OwnerListingAdapter(
    private val onListingClick: (ApiListing) -> Unit,
    private val onEditListing: (ApiListing) -> Unit,
    private val onDeleteListing: (ApiListing) -> Unit
) : ListAdapter<ApiListing, OwnerListingAdapter.ListingViewHolder>(ListingDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListingViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_listing_owner, parent, false)
        return ListingViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListingViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    fun updateListings(listings: List<ApiListing>) {
        // Copying the list means `submitList` gets a new instance, so resubmitting a mutated list
        // the caller already passed still triggers a diff.
        submitList(listings.toList())
    }

    inner class ListingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageViewListing: ImageView = itemView.findViewById(R.id.imageViewListing)
        private val textViewTitle: TextView = itemView.findViewById(R.id.textViewTitle)
        private val textViewLocation: TextView = itemView.findViewById(R.id.textViewLocation)
        private val textViewPrice: TextView = itemView.findViewById(R.id.textViewPrice)
        private val textViewStatus: TextView = itemView.findViewById(R.id.textViewStatus)
        private val textViewCreatedAt: TextView = itemView.findViewById(R.id.textViewCreatedAt)
        private val buttonEdit: MaterialButton = itemView.findViewById(R.id.buttonEdit)
        private val buttonDelete: MaterialButton = itemView.findViewById(R.id.buttonDelete)

        fun bind(listing: ApiListing) {
            // Set title and location
            textViewTitle.text = listing.name
            textViewLocation.text = "${listing.city}, ${listing.province}"

            // Set price based on type
            textViewPrice.text = when (listing.type) {
                "long_term" -> {
                    // The value must already be a `Double`. An `Int`, a `String` or a missing key
                    // fails the safe cast and shows "₱0 / month", and `%.0f` rounds, so 12500.6
                    // becomes "₱12501".
                    val monthlyRent = listing.details?.get("monthly_rent") as? Double ?: 0.0
                    "₱${String.format("%.0f", monthlyRent)} / month"
                }
                "staycation", "hotel" -> {
                    // "staycation" and "hotel" both read `price_per_night`, with the same
                    // `Double`-only rule and 0.0 fallback. Any other type, including null, shows
                    // "Price not set".
                    val pricePerNight = listing.details?.get("price_per_night") as? Double ?: 0.0
                    "₱${String.format("%.0f", pricePerNight)} / night"
                }
                else -> "Price not set"
            }

            // Set status
            textViewStatus.text = listing.status.replaceFirstChar { it.uppercase() }

            // Set status background
            textViewStatus.setBackgroundResource(getStatusBackground(listing.status))

            // Format created date
            val dateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
            // The timestamp is read in UTC, but `dateFormat` prints it in the device's default
            // time zone, so the shown calendar day can differ by one from the UTC day.
            val createdAt = try {
                // A UTC timestamp with at least three fraction digits, read to its milliseconds. Any
                // other shape, or a null created_at, throws and shows "Created recently".
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault())
                    .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(listing.created_at.take(23))
            } catch (e: Exception) {
                null
            }

            textViewCreatedAt.text = if (createdAt != null) {
                "Created ${dateFormat.format(createdAt)}"
            } else {
                "Created recently"
            }

            // Load image
            val imageUrl = listing.images?.firstOrNull()?.path
            // A null or empty first-image path shows the placeholder without starting a Glide
            // load. Otherwise the placeholder covers both the loading and the failed case.
            if (imageUrl.isNullOrEmpty()) {
                imageViewListing.setImageResource(R.drawable.ic_placeholder)
            } else {
                Glide.with(itemView.context)
                    .load("https://listings.example/storage/$imageUrl")
                    .placeholder(R.drawable.ic_placeholder)
                    .error(R.drawable.ic_placeholder)
                    .into(imageViewListing)
            }

            // Handle clicks
            itemView.setOnClickListener { onListingClick(listing) }
            // All three listeners are reassigned on each bind, so a recycled row acts on the
            // listing it currently shows.
            buttonEdit.setOnClickListener { onEditListing(listing) }
            buttonDelete.setOnClickListener { onDeleteListing(listing) }
        }

        private fun getStatusBackground(status: String): Int {
            // The status is lowercased before matching. "draft" and any unlisted status both get
            // the pending background.
            return when (status.lowercase()) {
                "published" -> R.drawable.bg_status_confirmed
                "draft" -> R.drawable.bg_status_pending
                "archived" -> R.drawable.bg_status_cancelled
                else -> R.drawable.bg_status_pending
            }
        }
    }

    class ListingDiffCallback : DiffUtil.ItemCallback<ApiListing>() {
        override fun areItemsTheSame(oldItem: ApiListing, newItem: ApiListing): Boolean {
            // Identity is the listing `id`, so an edited listing keeps its row and is only
            // rebound.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: ApiListing, newItem: ApiListing): Boolean {
            // Uses `ApiListing`'s `equals`, so a change it detects, including one inside `details`
            // or `images`, rebinds the row.
            return oldItem == newItem
        }
    }
}
