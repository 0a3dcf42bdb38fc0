package com.apptimize;

public interface EnrollmentListener {
    /**
     * @param enrolledVariant the Variant that was enrolled into
     */
    void onEnrolled(VariantState enrolledVariant);

    /**
     * @param unenrolledVariant the Variant that was unenrolled
     * @param reason the {@link com.apptimize.Apptimize.UnenrollmentReason} for this unenrollment
     */
    void onUnenrolled(VariantState unenrolledVariant, Apptimize.UnenrollmentReason reason);
}
