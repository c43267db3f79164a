// Stand-in de Minecraft: class_4604 (Frustum): lo que entra en la vista; aquí, todo.
package net.minecraft;

public class class_4604 {
}
