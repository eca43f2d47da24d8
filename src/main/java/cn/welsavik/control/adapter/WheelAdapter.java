package cn.welsavik.control.adapter;

/**
 * 转轮的数据适配器interface
 */
public interface WheelAdapter {
    
    // Item数量
    public int getItemsCount();
    
    // 根据位置返回Item
    public String getItem(int index);
    
    // Item最大长度
    public int getMaximumLength();
}
