/*
 * Flattens groups and their children into one RecyclerView list, with each group's header row
 * followed by its child rows, all counts and items coming from the abstract getters. The
 * constructor installs a GridLayoutManager whose span lookup gives each header a full row.
 * getItemViewType, getGroupIndex and getChildIndex turn a flat position back into header or child
 * plus indices by walking the group sizes from the start, so each lookup costs one pass over the
 * groups. onBindViewHolder binds through the ItemHolder made for that type and routes clicks to
 * the group or child listener.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 分组列表适配器
 *
 * @param <T> 分组数据
 * @param <R> 子项数据
 */
@SuppressWarnings("unused")
public abstract class GroupAdapter<T, R> extends RecyclerView.Adapter {

    public static final String TAG = "GroupAdapter";
    // 视图类型
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_CHILD = 2;
    // 列表点击监听
    public OnGroupClickListener groupClickListener;
    public OnChildClickListener childClickListener;

    public GroupAdapter(RecyclerView recyclerView, int spanCount) {
        // Sets the layout manager but does not attach this adapter, so the caller still has to set
        // it on the RecyclerView. spanCount is the grid width: with 3, children are laid out three
        // per row.
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new GroupSpanSizeLookup(spanCount));
        recyclerView.setLayoutManager(layoutManager);
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * 创建分组项目 ItemHolder
     *
     * @return ItemHolder
     */
    public abstract ItemHolder<T> createGroupHolder();

    /**
     * 创建子项目 ItemHolder
     *
     * @return ItemHolder
     */
    public abstract ItemHolder<R> createChildHolder();

    /**
     * 获取分组数量
     *
     * @return 数量
     */
    @SuppressWarnings("WeakerAccess")
    public abstract int getGroupCount();

    /**
     * 获取子项数量
     *
     * @param group 分组
     * @return 数量
     */
    @SuppressWarnings("WeakerAccess")
    public abstract int getChildCount(int group);

    /**
     * 获取分组
     *
     * @param group 分组
     * @return 分组实体
     */
    @SuppressWarnings("WeakerAccess")
    public abstract T getGroup(int group);

    /**
     * 获取子项
     *
     * @param group 分组
     * @param child 位置
     * @return 子项实体
     */
    @SuppressWarnings("WeakerAccess")
    public abstract R getChild(int group, int child);

    // ---------------------------------------------------------------------------------------------

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        ItemHolder<?> itemHolder = null;

        // getItemViewType yields only these two types. The holder is typed as ? because groups
        // hold T and children hold R.
        if (viewType == TYPE_GROUP) {
            itemHolder = createGroupHolder();
            itemView = itemHolder.createView(parent);
        } else if (viewType == TYPE_CHILD) {
            itemHolder = createChildHolder();
            itemView = itemHolder.createView(parent);
        }

        return new BaseViewHolder<>(itemView, itemHolder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof BaseViewHolder)) {
            throw new IllegalArgumentException("The ViewHolder item must extend BaseViewHolder");
        }
        BaseViewHolder baseViewHolder = (BaseViewHolder) viewHolder;
        final ItemHolder holder = baseViewHolder.holder;
        // Type, group and child are recomputed from position on each bind, and the click lambdas
        // capture those indices at bind time. Unlike BaseListAdapter, holder.onClicked runs before
        // the listener.
        int type = getItemViewType(position);
        if (type == TYPE_GROUP) {
            final int group = getGroupIndex(position);
            viewHolder.itemView.setOnClickListener(v -> {
                holder.onClicked();
                if (groupClickListener != null) {
                    groupClickListener.onGroupClick(v, group);
                }
            });
            holder.bind(getGroup(group), group);
        } else if (type == TYPE_CHILD) {
            final int group = getGroupIndex(position);
            final int child = getChildIndex(position);
            viewHolder.itemView.setOnClickListener(v -> {
                holder.onClicked();
                if (childClickListener != null) {
                    childClickListener.onChildClick(v, group, child);
                }
            });
            // A child is bound with its index inside its group, not its flat position, just as a
            // header is bound with its group index.
            holder.bind(getChild(group, child), child);
        }
    }

    @Override
    public int getItemCount() {
        // Each group takes one header row plus its children. Child counts [2, 1] give 2 headers +
        // 3 children = 5 rows: header 0, two children, header 1, one child, at positions 0 to 4.
        int groupCount = getGroupCount();
        int itemCount = groupCount;
        for (int i = 0; i < groupCount; i++)
            itemCount += getChildCount(i);
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        boolean isGroup = false;
        // Subtracts each group's size until position lands exactly on a group start (a header) or
        // goes negative (inside the previous group). With counts [2, 1], position 3 reaches 3-3=0
        // at group 1, a header. Position 4 gives 4-3=1, then 1-2=-1, and the loop ends without a
        // match, so it is a child.
        int tempPos = position;
        if (tempPos == 0) {
            return TYPE_GROUP;
        }
        for (int i = 0; i < getGroupCount(); i++) {
            int size = getChildCount(i) + 1;
            if (tempPos == 0) {
                isGroup = true;
                break;
            }
            if (tempPos < 0) {
                isGroup = false;
                break;
            }
            tempPos -= size;
        }
        return isGroup ? TYPE_GROUP : TYPE_CHILD;
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * 获取分组索引
     *
     * @param flatPos 索引位置
     * @return 分组索引
     */
    private int getGroupIndex(int flatPos) {
        // Returns the first group whose running end exceeds flatPos. With [2, 1], position 2 finds
        // 3 > 2, so group 0; position 3 needs 5 > 3, so group 1. Positions at or past getItemCount
        // give -1.
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count += getChildCount(i) + 1;
            if (count > flatPos) return i;
        }
        return -1;
    }

    /**
     * 获取分组第一个位置
     *
     * @param group 分组
     * @return 分组位置
     */
    public int getGroupStartPosition(int group) {
        // Adds up the sizes of the earlier groups, header included: with [2, 1], group 0 starts at
        // 0 and group 1 at 3.
        int position = 0;
        for (int i = 0; i < group; i++) {
            position += getChildCount(i) + 1;
        }
        return position;
    }

    /**
     * 获取列表位置
     *
     * @param group 分组也是父组
     * @param child 子项索引便移
     * @return 列表位置
     */
    public int getFlatPosition(int group, int child) {
        // Group start plus one, because the header takes the first slot: (1, 0) gives 3 + 1 = 4.
        // child is not checked against the group's count.
        int count = 0;
        for (int i = 0; i < group; i++) {
            count += getChildCount(i) + 1;
        }
        return count + (child + 1);
    }

    /**
     * 获取子项索引
     *
     * @param flatPos 位置
     * @return 子项索引
     */
    public int getChildIndex(int flatPos) {
        // Skips whole groups, then subtracts one for the header: position 4 becomes 4-3=1, then
        // 1-1=0, which is child 0 of group 1. A header position such as 3 yields -1, and so does a
        // position past the end.
        for (int i = 0; i < getGroupCount(); i++) {
            int size = getChildCount(i) + 1;
            if (flatPos - size < 0)
                return flatPos - 1;
            flatPos -= size;
        }
        return -1;
    }

    // ---------------------------------------------------------------------------------------------

    public interface OnGroupClickListener {
        // 分组点击事件
        void onGroupClick(View view, int group);
    }

    public void setOnGroupClickListener(OnGroupClickListener clickListener) {
        this.groupClickListener = clickListener;
    }

    // ---------------------------------------------------------------------------------------------

    public interface OnChildClickListener {
        // 子项点击事件
        void onChildClick(View view, int group, int child);
    }

    public void setOnChildClickListener(OnChildClickListener clickListener) {
        this.childClickListener = clickListener;
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * 分组项目占用整行
     */
    public class GroupSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        public int spanCount;

        public GroupSpanSizeLookup(int spanCount) {
            this.spanCount = spanCount;
        }

        @Override
        public int getSpanSize(int position) {
            // Calls the adapter's getItemViewType, so each span lookup also walks the groups.
            // Because a header fills its row, every group starts on a new row.
            int type = getItemViewType(position);
            return type == TYPE_GROUP ? spanCount : 1;
        }
    }
}
