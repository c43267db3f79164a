// Stand-in de Minecraft: class_9334 (DataComponentTypes), los que la mod usa.
package net.minecraft;

public class class_9334 {
    /** CUSTOM_NAME */
    public static final class_9331<class_2561> field_49631 = new class_9331<>("custom_name");
    /** WRITABLE_BOOK_CONTENT */
    public static final class_9331<class_9301> field_49653 = new class_9331<>("writable_book_content");
}
