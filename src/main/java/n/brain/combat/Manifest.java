/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package n.brain.combat;

public final class Manifest {
     public static final class permission {
          public static final String C2D_MESSAGE="n.brain.combat.permission.C2D_MESSAGE";
     }
}
