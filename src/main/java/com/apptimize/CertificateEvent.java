package com.apptimize;

import java.security.cert.X509Certificate;

/** The payload of a debug-certificate report: the certificate that the app is signed with. */
class CertificateEvent {
    final X509Certificate certificate;

    CertificateEvent(X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public String toString() {
        return String.valueOf(certificate.getSubjectX500Principal());
    }
}
