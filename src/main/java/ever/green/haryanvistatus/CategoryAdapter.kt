/*
 * Shows an array of strings as a clickable list and reports taps by position. Each row inflates
 * layout_category_item and shows the string at its position. A click is passed on as that position
 * to the CategoryListener given at construction, so the caller maps it back into its own array.
 */
package ever.green.haryanvistatus

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class CategoryAdapter(private val list: Array<String>,
                      private val categoryListener: CategoryAdapter.CategoryListener) :
        RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.layout_category_item, parent, false),
                categoryListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.categoryName.text = list[position]
    }

    class ViewHolder(itemView: View, categoryListener: CategoryListener) : RecyclerView.ViewHolder(itemView) {
        val categoryName = itemView.findViewById<TextView>(R.id.tv_category)!!

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // adapterPosition is read when the click happens, so it matches the row's
                    // current place in list.
                    categoryListener.onCategorySelected(adapterPosition)
                }
            })
        }
    }

    interface CategoryListener {
        fun onCategorySelected(position: Int)
    }
}
