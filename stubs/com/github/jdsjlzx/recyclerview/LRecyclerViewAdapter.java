// Stand-in for com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter (LRecyclerView library, not
// served here): wraps an adapter so that its rows follow the refresh header (always position 0) and
// any header views, and are followed by any footer views. The wrapped adapter's changes are passed
// on at the shifted positions; taps on its rows go to the OnItemClickListener with the row's position
// in the wrapped adapter. Headers and footers take a whole row in a grid.
package com.github.jdsjlzx.recyclerview;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.view.ArrowRefreshHeader;

import java.util.ArrayList;
import java.util.List;

public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_REFRESH_HEADER = -100000;
    private static final int TYPE_HEADER_BASE = -200000;
    private static final int TYPE_FOOTER_BASE = -300000;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter innerAdapter;
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private ArrowRefreshHeader refreshHeader;
    private OnItemClickListener onItemClickListener;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        setHasStableIds(innerAdapter.hasStableIds());
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + innerOffset(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + innerOffset(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + innerOffset(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + innerOffset(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + innerOffset() + i, toPosition + innerOffset() + i);
                }
            }
        });
    }

    public void setRefreshHeader(ArrowRefreshHeader refreshHeader) {
        this.refreshHeader = refreshHeader;
        // Rebuilt rather than changed in place: the row's view itself is replaced.
        notifyDataSetChanged();
    }

    public void addHeaderView(View view) {
        if (view == null) {
            throw new RuntimeException("header is null");
        }
        headerViews.add(view);
        notifyItemInserted(headerViews.size());
    }

    /** The first header view added, or null. */
    public View getHeaderView() {
        return headerViews.isEmpty() ? null : headerViews.get(0);
    }

    public void addFooterView(View view) {
        if (view == null) {
            throw new RuntimeException("footer is null");
        }
        footerViews.add(view);
        notifyItemInserted(innerOffset() + innerAdapter.getItemCount() + footerViews.size() - 1);
    }

    public void removeFooterView(View view) {
        int index = footerViews.indexOf(view);
        if (index >= 0) {
            footerViews.remove(index);
            notifyItemRemoved(innerOffset() + innerAdapter.getItemCount() + index);
        }
    }

    /** Takes off every footer view. */
    public void removeFooterViews() {
        int count = footerViews.size();
        if (count > 0) {
            footerViews.clear();
            notifyItemRangeRemoved(innerOffset() + innerAdapter.getItemCount(), count);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Position of the wrapped adapter's first row: after the refresh header and the header views. */
    private int innerOffset() {
        return 1 + headerViews.size();
    }

    /** The wrapped adapter's position for a position here, or -1 for the refresh header, headers and footers. */
    private int innerPosition(int position) {
        int inner = position - innerOffset();
        return inner >= 0 && inner < innerAdapter.getItemCount() ? inner : -1;
    }

    private boolean isSpecialType(int viewType) {
        return viewType == TYPE_REFRESH_HEADER
                || (viewType <= TYPE_HEADER_BASE && viewType > TYPE_HEADER_BASE - 100000)
                || (viewType <= TYPE_FOOTER_BASE && viewType > TYPE_FOOTER_BASE - 100000);
    }

    @Override
    public int getItemCount() {
        return innerOffset() + innerAdapter.getItemCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_REFRESH_HEADER;
        }
        if (position < innerOffset()) {
            return TYPE_HEADER_BASE - (position - 1);
        }
        int inner = position - innerOffset();
        if (inner < innerAdapter.getItemCount()) {
            return innerAdapter.getItemViewType(inner);
        }
        return TYPE_FOOTER_BASE - (inner - innerAdapter.getItemCount());
    }

    @Override
    public long getItemId(int position) {
        int inner = innerPosition(position);
        if (inner >= 0) {
            return innerAdapter.getItemId(inner);
        }
        return Long.MIN_VALUE + position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_REFRESH_HEADER) {
            if (refreshHeader == null) {
                refreshHeader = new ArrowRefreshHeader(parent.getContext());
            }
            return new FixedViewHolder(detach(refreshHeader));
        }
        if (viewType <= TYPE_HEADER_BASE && viewType > TYPE_HEADER_BASE - 100000) {
            return new FixedViewHolder(detach(headerViews.get(TYPE_HEADER_BASE - viewType)));
        }
        if (viewType <= TYPE_FOOTER_BASE && viewType > TYPE_FOOTER_BASE - 100000) {
            return new FixedViewHolder(detach(footerViews.get(TYPE_FOOTER_BASE - viewType)));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    private static View detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bind(holder, position, null);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        bind(holder, position, payloads);
    }

    @SuppressWarnings("unchecked")
    private void bind(final RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        int inner = innerPosition(position);
        if (inner < 0) {
            return;
        }
        if (payloads == null || payloads.isEmpty()) {
            innerAdapter.onBindViewHolder(holder, inner);
        } else {
            innerAdapter.onBindViewHolder(holder, inner, payloads);
        }
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int at = innerPosition(holder.getAdapterPosition());
                    if (at >= 0 && onItemClickListener != null) {
                        onItemClickListener.onItemClick(holder.itemView, at);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int at = innerPosition(holder.getAdapterPosition());
                    if (at >= 0 && onItemClickListener != null) {
                        onItemClickListener.onItemLongClick(holder.itemView, at);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup own = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int inner = innerPosition(position);
                    return inner < 0 ? grid.getSpanCount() : own.getSpanSize(inner);
                }
            });
        }
        innerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof FixedViewHolder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        } else {
            innerAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            innerAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            innerAdapter.onViewRecycled(holder);
        }
    }

    /** Holder of the refresh header, a header or a footer view. */
    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);
        }
    }
}
