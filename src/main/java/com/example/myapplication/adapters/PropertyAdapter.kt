/*
 * Shows Property items as cards with price, rating, room counts and an image loaded by Glide. The
 * diff callback matches items by id and compares their contents with equals. onBindViewHolder
 * calls the view holder's bind, which sets the card click, and then attaches the edit and delete
 * listeners found in the card layout. Because the view holder does not touch those buttons,
 * PropertyHorizontalAdapter can reuse it without them. Every listener is set again on each bind,
 * so a recycled card always acts on the property it currently shows.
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
import com.example.myapplication.Property
import com.example.myapplication.R

/**
 * The home grid's cards. PropertyHorizontalAdapter binds its rows with the same view holder.
 */
class PropertyAdapter(
    private val onPropertyClick: (Property) -> Unit,
    private val onEditClick: (Property) -> Unit,
    private val onDeleteClick: (Property) -> Unit
) : ListAdapter<Property, PropertyAdapter.PropertyViewHolder>(PropertyDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropertyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_property_card, parent, false)
        return PropertyViewHolder(view)
    }

    override fun onBindViewHolder(holder: PropertyViewHolder, position: Int) {
        val property = getItem(position)
        holder.bind(property, onPropertyClick)
        // Both ids are looked up on every bind and must exist in item_property_card, or
        // setOnClickListener is called on null and throws.
        holder.itemView.findViewById<View>(R.id.buttonEdit).setOnClickListener { onEditClick(property) }
        holder.itemView.findViewById<View>(R.id.buttonDelete).setOnClickListener { onDeleteClick(property) }
    }

    class PropertyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageProperty: ImageView = itemView.findViewById(R.id.imageProperty)
        private val textTitle: TextView = itemView.findViewById(R.id.textTitle)
        private val textLocation: TextView = itemView.findViewById(R.id.textLocation)
        private val textPrice: TextView = itemView.findViewById(R.id.textPrice)
        private val textRating: TextView = itemView.findViewById(R.id.textRating)
        private val textBedrooms: TextView = itemView.findViewById(R.id.textBedrooms)
        private val textBathrooms: TextView = itemView.findViewById(R.id.textBathrooms)
        private val textGuests: TextView = itemView.findViewById(R.id.textGuests)

        fun bind(property: Property, onClick: (Property) -> Unit) {
            textTitle.text = property.title
            textLocation.text = property.location
            // The price is printed as it is held, with no rounding or grouping, then per night.
            textPrice.text = "₱${property.price} / night"
            // One decimal in the default locale, e.g. 4.75 shows as 4.8.
            textRating.text = String.format("%.1f", property.rating)
            textBedrooms.text = "${property.bedrooms} bedrooms"
            textBathrooms.text = "${property.bathrooms} bathrooms"
            textGuests.text = "${property.guests} guests"

            // An empty path shows the placeholder without starting a Glide request. Otherwise the
            // path is appended to the storage base address, and the placeholder also covers the
            // time while loading and any failed load.
            if (property.imageUrl.isEmpty()) {
                imageProperty.setImageResource(R.drawable.ic_placeholder)
            } else {
                // Glide.with(itemView.context) ties the request to that context's lifecycle.
                Glide.with(itemView.context)
                    .load("https://listings.example/storage/${property.imageUrl}")
                    .placeholder(R.drawable.ic_placeholder)
                    .error(R.drawable.ic_placeholder)
                    .into(imageProperty)
            }

            itemView.setOnClickListener { onClick(property) }
        }
    }

    /**
     * Shared with PropertyHorizontalAdapter. The same id means the same card, which may move;
     * equals then decides whether the card is bound again.
     */
    class PropertyDiffCallback : DiffUtil.ItemCallback<Property>() {
        override fun areItemsTheSame(oldItem: Property, newItem: Property): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Property, newItem: Property): Boolean {
            return oldItem == newItem
        }
    }
}
