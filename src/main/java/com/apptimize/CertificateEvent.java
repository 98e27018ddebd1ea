package com.apptimize;

import java.security.cert.X509Certificate;

// The details of a signing certificate that no marker matched
final class CertificateEvent {
    final X509Certificate certificate;

    CertificateEvent(X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public String toString() {
        return certificate.getSubjectX500Principal().getName();
    }
}
