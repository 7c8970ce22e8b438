// Stand-in for Minecraft's ItemStack: an item id and a count; every item stacks to 64 and has no components.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("air", 0);
    private final String item;
    private int count;

    public ItemStack(String item, int count) {
        this.item = item;
        this.count = count;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.item.equals(b.item);
    }

    public boolean is(Item item) {
        return !isEmpty() && this.item.equals(item.id());
    }

    public boolean isEmpty() {
        return this == EMPTY || count <= 0;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    /**
     * The limit is always 64 here, while in Minecraft it depends on the item; a totem of undying
     * stacks to only 1.
     */
    public int getMaxStackSize() {
        return 64;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        count += amount;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
