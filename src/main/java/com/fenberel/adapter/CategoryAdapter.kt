/*
 * Shows a vertical list of sound categories, where each row holds a title and its own horizontal
 * list of that category's sounds. Binding a row picks the Turkish or the default category name
 * from the user's language. It then attaches a fresh SoundAdapter over the category's sounds,
 * passing on the same context and listener. All the inner horizontal lists share one view pool, so
 * sound item views can be reused across categories.
 */
package com.fenberel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenberel.R
import com.fenberel.data.dao.Categories
import com.fenberel.listeners.EventListener
import com.fenberel.objects.UserDatas

class CategoryAdapter (
    private val data: ArrayList<Categories>?,
    private val context: Context,
    private val listener: EventListener?

) : RecyclerView.Adapter<CategoryAdapter.HomeViewHolder>() {


    /**
     * Created once per adapter and handed to every row's inner list, so sound item views are
     * pooled across all categories instead of per row.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): HomeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.category_row_layout, parent, false)
        return HomeViewHolder(view)
    }


    override fun onBindViewHolder(holder: HomeViewHolder, position: Int) {

        // Only the exact string "tr_TR" selects categoryNameTr; any other language value falls
        // back to categoryName.
        if(UserDatas.userLanguage == "tr_TR"){
            holder.textViewCategory.text = data?.get(position)?.categoryNameTr
        }else{
            holder.textViewCategory.text = data?.get(position)?.categoryName
        }
        holder.recyclerViewHorizontal.adapter = SoundAdapter(data?.get(position)?.sounds,context,listener)
        holder.recyclerViewHorizontal.setRecycledViewPool(recycledViewPool)
    }


    override fun getItemCount(): Int {
        // A null category list yields zero rows rather than failing.
        return data?.size ?: 0
    }


    inner class HomeViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {

        val recyclerViewHorizontal: RecyclerView = itemView.findViewById(R.id.sound_recycler_view)
        private val horizontalManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val textViewCategory : TextView =itemView.findViewById(R.id.sound_category)

        init {
            recyclerViewHorizontal.setHasFixedSize(true)
            recyclerViewHorizontal.isNestedScrollingEnabled = false
            recyclerViewHorizontal.layoutManager = horizontalManager
            recyclerViewHorizontal.itemAnimator = DefaultItemAnimator()
        }
    }

}
