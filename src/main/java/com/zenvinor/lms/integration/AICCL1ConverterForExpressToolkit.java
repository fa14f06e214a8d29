/*
 * Wraps the AICC level-one converter: the constructor passes every argument to AiccL1Converter,
 * and the static Convert runs a whole conversion from file paths.
 */
package com.zenvinor.lms.integration;

public class AICCL1ConverterForExpressToolkit extends AiccL1Converter
{
    public AICCL1ConverterForExpressToolkit (String auFileLocation, String crsFile, String cstFile, String desFile, String spcsfFile, CommandLine line)
    {
      super( auFileLocation,  crsFile, cstFile, desFile, spcsfFile, line);

    }

    public static void Convert(String auFileLocation, String crsFile, String cstFile, String desFile, String spcsfFile)
    {
        CommandLine cl = new CommandLine();
        String[] parameters = new String[2];
        try
        {
           // A new AiccL1Converter with a freshly constructed CommandLine does the work; parseData
           // must run before emitCSF.
           SpcsfConverter aiccConv = new AiccL1Converter(auFileLocation, crsFile, cstFile, desFile, spcsfFile, cl);
           aiccConv.parseData();
           aiccConv.emitCSF();
       }
        catch (ConversionException ce)
        {
            // Failures are not rethrown: the stack trace is printed and error reports that the
            // output was not generated.
            ce.printStackTrace();
            error("Input files not in compliance, " + spcsfFile + " not generated\n");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            error(spcsfFile + " not generated\n");
        }
    }

}
