/*
 * Shows a flight order's passengers as rows, each with a checkbox, a name, an ID type and number,
 * and an edit button. Lists go through the diff-based base adapter. Bind fills a row from one
 * draft and sends row and edit clicks to the two constructor callbacks by adapter position. The
 * adapter holds no selection state of its own, so the caller must update the drafts and resubmit
 * the list for a change to last.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.app.viewmodel.FlightOrderPassengerDraft as PassengerInfo
import com.dx.show.databinding.ItemLifeFlightOrderPassengerBinding
import app.logging.setDebouncedClickListener as clicks

/** 机票订单：乘机人列表（可多选/取消多选 + 编辑） */
class LifeFlightOrderPassengerAdapter(
  private val onEditClick: (position: Int) -> Unit,
  private val onCheckedChange: (position: Int, isChecked: Boolean) -> Unit,
) : BaseDiffListAdapter<PassengerInfo, LifeFlightOrderPassengerAdapter.PassengerViewHolder>(
  // 有乘机人 id 时按 id 比较，否则按证件类型 + 证件号比较
  createDiffCallback({ oldItem: PassengerInfo, newItem: PassengerInfo ->
    if (oldItem.passengerId != null && newItem.passengerId != null) {
      // Ids decide only when both drafts have one. If either is null, for example a new draft
      // beside a saved one, the pair is matched by ID type plus ID number.
      oldItem.passengerId == newItem.passengerId
    } else {
      oldItem.idType == newItem.idType && oldItem.idCard == newItem.idCard
    }
  }),
) {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PassengerViewHolder {
    val binding = ItemLifeFlightOrderPassengerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    return PassengerViewHolder(binding, onEditClick, onCheckedChange)
  }

  override fun onBindViewHolder(holder: PassengerViewHolder, position: Int) {
    holder.bind(getItem(position))
  }

  class PassengerViewHolder(
    private val binding: ItemLifeFlightOrderPassengerBinding,
    private val onEditClick: (position: Int) -> Unit,
    private val onCheckedChange: (position: Int, isChecked: Boolean) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {
    fun bind(item: PassengerInfo) {
      // 勾选框
      binding.cbSelected.isChecked = item.selected

      // 姓名：优先 name，为空时用 ename，仍为空时显示占位文字
      val nameText = item.name.ifBlank { item.ename }
      // ifBlank counts a whitespace-only name as missing, so a name of spaces falls through to
      // ename and then to the fixed text.
      binding.tvPassengerName.text = nameText.ifBlank { "\u672a\u586b\u5199\u59d3\u540d" }

      // 证件信息
      binding.tvIdType.text = item.getIdTypeLabel()
      binding.tvIdCard.text = item.idCard

      // 整行点击：切换选中状态
      binding.root.clicks {
        // The position is read when the click happens, not captured at bind, because diff updates
        // move rows. A row being removed reports NO_POSITION, and its click is dropped.
        val pos = bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return@clicks
        // This flips the selected flag of the draft bound last, not the checkbox's state. It ticks
        // the box at once, before the caller has updated the list.
        val newChecked = !item.selected
        binding.cbSelected.isChecked = newChecked
        onCheckedChange(pos, newChecked)
      }

      // 编辑按钮
      binding.ivEditPassenger.clicks {
        val pos = bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return@clicks
        onEditClick(pos)
      }
    }
  }
}
