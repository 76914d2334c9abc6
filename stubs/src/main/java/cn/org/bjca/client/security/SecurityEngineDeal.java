// Stand-in for the CA's certificate service client (cn.org.bjca.client.security): certificate checks with the JDK.
package cn.org.bjca.client.security;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1OctetString;

/**
 * getInstance(profile) takes the profile's settings from the classpath file bjca-stub.properties, if there is one:
 * <ul>
 * <li>{@code <profile>.trustCerts}: comma-separated trusted CA certificates (PEM or DER; file paths, or
 * "classpath:" names). A certificate must be signed by one of them. Absent or empty: no root check.</li>
 * <li>{@code <profile>.revokedSerials}, {@code <profile>.frozenSerials}: comma-separated serial numbers (hex).</li>
 * </ul>
 * validateCert (Base64 DER, PEM armour allowed): 1 valid, 0 unreadable, -1 untrusted root, -2 outside its
 * validity dates, -3 revoked, -4 frozen.
 * getCertInfoByOid: the extension's extnValue content (the DER of the value: tag, length, then the value)
 * as UTF-8 text; null when the certificate lacks the extension.
 */
public class SecurityEngineDeal {

    private static final String SETTINGS = "bjca-stub.properties";
    private static final Map<String, SecurityEngineDeal> INSTANCES = new ConcurrentHashMap<>();

    private final List<X509Certificate> trustCerts = new ArrayList<>();
    private final Set<BigInteger> revokedSerials;
    private final Set<BigInteger> frozenSerials;

    private SecurityEngineDeal(String profile) {
        Properties settings = new Properties();
        try (InputStream in = SecurityEngineDeal.class.getClassLoader().getResourceAsStream(SETTINGS)) {
            if (in != null) {
                settings.load(in);
            }
            for (String path : list(settings.getProperty(profile + ".trustCerts"))) {
                try (InputStream cert = path.startsWith("classpath:")
                        ? SecurityEngineDeal.class.getClassLoader().getResourceAsStream(path.substring(10))
                        : new FileInputStream(path)) {
                    if (cert == null) {
                        throw new IOException("not found: " + path);
                    }
                    trustCerts.add(parse(cert));
                }
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Cannot load CA profile " + profile + ": " + e.getMessage(), e);
        }
        revokedSerials = serials(settings.getProperty(profile + ".revokedSerials"));
        frozenSerials = serials(settings.getProperty(profile + ".frozenSerials"));
    }

    public static SecurityEngineDeal getInstance(String profile) {
        return INSTANCES.computeIfAbsent(profile, SecurityEngineDeal::new);
    }

    public int validateCert(String b64Cert) {
        X509Certificate cert;
        try {
            cert = decode(b64Cert);
        } catch (Exception e) {
            return 0;
        }
        if (!trustCerts.isEmpty() && trustCerts.stream().noneMatch(ca -> signedBy(cert, ca))) {
            return -1;
        }
        try {
            cert.checkValidity();
        } catch (CertificateExpiredException | CertificateNotYetValidException e) {
            return -2;
        }
        if (revokedSerials.contains(cert.getSerialNumber())) {
            return -3;
        }
        if (frozenSerials.contains(cert.getSerialNumber())) {
            return -4;
        }
        return 1;
    }

    public String getCertInfoByOid(String b64Cert, String oid) throws GeneralSecurityException {
        byte[] ext = decode(b64Cert).getExtensionValue(oid);
        if (ext == null) {
            return null;
        }
        return new String(ASN1OctetString.getInstance(ext).getOctets(), StandardCharsets.UTF_8);
    }

    private static boolean signedBy(X509Certificate cert, X509Certificate ca) {
        try {
            cert.verify(ca.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private static X509Certificate decode(String b64Cert) throws GeneralSecurityException {
        if (b64Cert == null) {
            throw new GeneralSecurityException("no certificate");
        }
        String body = b64Cert.replaceAll("-----[^-]+-----", "").replaceAll("\\s", "");
        byte[] der;
        try {
            der = Base64.getDecoder().decode(body);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not Base64", e);
        }
        return parse(new ByteArrayInputStream(der));
    }

    private static X509Certificate parse(InputStream in) throws GeneralSecurityException {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
    }

    private static List<String> list(String value) {
        List<String> items = new ArrayList<>();
        if (value != null) {
            for (String item : value.split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    private static Set<BigInteger> serials(String value) {
        Set<BigInteger> serials = new HashSet<>();
        for (String item : list(value)) {
            serials.add(new BigInteger(item, 16));
        }
        return serials;
    }
}
