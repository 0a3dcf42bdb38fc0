package com.apptimize;

public interface EnrollmentListener {
    /**
     * @param enrolledVariant the Variant that was enrolled into
     */
    void onEnrolled(Variant enrolledVariant);

    /**
     * @param unenrolledVariant the Variant that was unenrolled
     * @param reason the {@link com.apptimize.Apptimize.UnenrollmentReason} for this unenrollment
     */
    void onUnenrolled(Variant unenrolledVariant, Apptimize.UnenrollmentReason reason);
}
