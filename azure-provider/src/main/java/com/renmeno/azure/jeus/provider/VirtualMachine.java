/*
 * Holds an immutable name and IP pair that Client builds and AzureProvider reads into its server
 * map. Equality and hashing use both fields and allow nulls.
 */
package com.renmeno.azure.jeus.provider;

/**
 * Just data structure class. no impl required.
 */
public class VirtualMachine {
    private final String vmName;
    private final String vmIP;

    public VirtualMachine(String vmName, String vmIP) {
        this.vmName = vmName;
        this.vmIP = vmIP;
    }

    public String getVirtualMachineName() {
        return vmName;
    }

    public String getVirtualMachineIP() {
        return vmIP;
    }

    @Override
    public String toString() {
        return "VirtualMachine{" + "name='" + vmName + '\'' + ", ip='" + vmIP +
                '\'' + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        VirtualMachine vm = (VirtualMachine) o;

        // Compares with null checks, so two instances with null names are equal when their IPs
        // match.
        if (vmName != null ? !vmName.equals(vm.vmName) : vm.vmName != null)
            return false;
        return vmIP != null ? vmIP.equals(vm.vmIP) : vm.vmIP == null;

    }

    @Override
    public int hashCode() {
        int result = vmName != null ? vmName.hashCode() : 0;
        // Combines both hashes with the factor 31; a null name and a null IP give 0.
        result = 31 * result + (vmIP != null ? vmIP.hashCode() : 0);
        return result;
    }

}
