/*
 * Holds the fixed gait description that each GluewortAssassinBug passes to its InsectGait.Tracker,
 * which the bug ticks on the client only, with its ground speed and MESH_SCALE. The class also
 * keeps a table of four 33-float reference rows for checking that gait. Both are static constants
 * built once when the class loads; nothing in this class changes them afterwards.
 */
package com.weltatix.primitivecraft.entity.plant;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

/**
 * Gait spec for the gluewort assassin bug: six legs attached to the body.
 */
public final class GluewortAssassinBugGait {
   /**
    * Every bug's gait tracker is built from this one shared instance, so editing any value here
    * changes every bug. The six legs are listed in the order left front, middle and hind, then
    * right front, middle and hind, all attached to the part named "body". Each right leg negates
    * the first, sixth and eleventh numbers of its left partner, so a change to one side usually
    * needs the matching change on the other.
    */
   public static final InsectGait SPEC = new InsectGait(
      9.0F,
      11.0F,
      0.6F,
      0.5F,
      1.6F,
      2.0F,
      0.05F,
      0.1F,
      0.02F,
      1.0F,
      new InsectGait.Leg[]{
         new InsectGait.Leg("left_front", "body", 1.4F, 0.5F, -2.2F, 4.0F, 5.0F, 1.0F, 3.8F, -3.2F, 0.0F, 0.0F, 0.9F, -0.6F, -0.3F, 0.25F, 1.0F, false, 0.0F, 0.0F, 20.0F, 0.0F),
         new InsectGait.Leg("left_middle", "body", 2.0F, 0.5F, 0.0F, 4.5F, 5.5F, 1.0F, 5.0F, 0.2F, 0.5F, 0.5F, 1.0F, -0.5F, 0.0F, 0.25F, 1.0F, false, 0.0F, 0.0F, 20.0F, 0.0F),
         new InsectGait.Leg("left_hind", "body", 2.2F, 0.5F, 1.4F, 5.5F, 6.5F, 1.0F, 4.6F, 4.2F, 0.0F, 0.0F, 0.8F, -0.7F, 0.3F, 0.25F, 1.0F, false, 0.0F, 0.0F, 20.0F, 0.0F),
         new InsectGait.Leg("right_front", "body", -1.4F, 0.5F, -2.2F, 4.0F, 5.0F, -1.0F, 3.8F, -3.2F, 0.5F, 0.5F, -0.9F, -0.6F, -0.3F, 0.25F, 1.0F, false, 0.0F, 0.0F, 20.0F, 0.0F),
         new InsectGait.Leg("right_middle", "body", -2.0F, 0.5F, 0.0F, 4.5F, 5.5F, -1.0F, 5.0F, 0.2F, 0.0F, 0.0F, -1.0F, -0.5F, 0.0F, 0.25F, 1.0F, false, 0.0F, 0.0F, 20.0F, 0.0F),
         new InsectGait.Leg("right_hind", "body", -2.2F, 0.5F, 1.4F, 5.5F, 6.5F, -1.0F, 4.6F, 4.2F, 0.5F, 0.5F, -0.8F, -0.7F, 0.3F, 0.25F, 1.0F, false, 0.0F, 0.0F, 20.0F, 0.0F)
      }
   );
   /** Reference rows of 33 floats each for checking the gait. */
   public static final float[][] REFERENCE = new float[][]{
      {
         0.13F,
         1.0F,
         0.0F,
         0.0F,
         0.0F,
         0.0F,
         0.0F,
         0.0F,
         0.0F,
         -0.5905F,
         -0.5065F,
         -1.5119F,
         1.4107F,
         0.0307F,
         0.5304F,
         -1.9738F,
         1.7586F,
         0.3225F,
         0.3454F,
         -2.1029F,
         2.0608F,
         -2.8704F,
         -0.0234F,
         -1.0107F,
         2.0363F,
         -3.1407F,
         -0.2531F,
         -1.1107F,
         1.8401F,
         2.4659F,
         0.6495F,
         -1.5507F,
         1.5215F
      },
      {
         0.61F,
         0.7F,
         0.4F,
         0.06F,
         -0.4F,
         0.15F,
         0.0F,
         0.0F,
         0.0F,
         -0.1225F,
         -0.1076F,
         -2.0515F,
         1.8956F,
         0.1542F,
         -0.1217F,
         -1.9824F,
         1.8054F,
         0.821F,
         0.548F,
         -1.5175F,
         1.6018F,
         -2.3572F,
         -0.5207F,
         -1.7463F,
         1.4442F,
         -3.0365F,
         0.1946F,
         -1.0947F,
         1.817F,
         2.9042F,
         0.1723F,
         -1.1006F,
         1.9715F
      },
      {
         0.87F,
         1.0F,
         1.0F,
         -0.1F,
         0.6F,
         -0.2F,
         0.0F,
         0.0F,
         0.0F,
         -0.8936F,
         -0.7396F,
         -1.3696F,
         1.5397F,
         -0.2607F,
         0.2097F,
         -2.2162F,
         1.9169F,
         -0.0252F,
         0.2123F,
         -2.6622F,
         2.2233F,
         -2.985F,
         -0.0093F,
         -1.0561F,
         1.8731F,
         2.9452F,
         -0.0989F,
         -0.6154F,
         2.0324F,
         2.3129F,
         0.8318F,
         -1.5599F,
         1.7187F
      },
      {
         0.3F,
         0.0F,
         0.0F,
         0.2F,
         0.8F,
         0.0F,
         1.0F,
         -1.5F,
         1.2F,
         -0.2703F,
         -1.1108F,
         -1.9694F,
         1.6315F,
         0.3482F,
         -0.4734F,
         -2.5622F,
         2.0303F,
         0.3371F,
         0.339F,
         -2.4061F,
         2.1998F,
         -2.8713F,
         -1.1108F,
         -1.1722F,
         1.6315F,
         2.7934F,
         -0.4734F,
         -0.5794F,
         2.0303F,
         2.8045F,
         0.339F,
         -0.7355F,
         2.1998F
      }
   };

   /**
    * Private, so the class is never instantiated and only serves its static constants.
    */
   private GluewortAssassinBugGait() {
   }
}
